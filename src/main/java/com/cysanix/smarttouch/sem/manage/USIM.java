/*
 * Runs the USIM component as one shared instance that asks background workers either for USIM card
 * information or for the full applet list, then sends their outcome to the connection listener.
 * Each request method first checks the stId, the component state, the smartcard and the component
 * permissions. It then builds a worker with the context, stId, generateIccid(), the app's package
 * name and this object as listener, and queues it on the WorkerPoolExecutor. Workers report
 * progress through onDispatchFromWorker and the final outcome through onTerminateFromWorker. Both
 * callbacks post to m_oHandler, so the listener is called from that handler and not from the
 * worker. A failed check starts no worker and is reported to the listener the same way, with an
 * error code and null data.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAppletListByAll;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetUsimInfo;

import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * @class public class USIM
 * @brief Smart Touch API - USIM Component Class
 */
public class USIM extends AbstractSEM implements AbstractWorker.OnWorkerListener
{
	/**
	 * Serves both as this component's ID for the superclass and as the component ID handed to
	 * every worker.
	 */
	public final static String COMPONENT_ID = "MGR_USIM";
	
	private static USIM sInstance = null;
	
	private USIM(Context context, String compID) {
		super(context, compID);
		
		LOG.info(">> USIM()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}
	
	public static USIM getInstance(Context context){
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
				
		// Only the first call's context is kept; contexts passed to later calls are logged and
		// otherwise ignored.
		if (sInstance == null) {
			sInstance = new USIM(context, COMPONENT_ID);
		}
		return sInstance;
	}
	
	@Override
	public void finalize(){
		LOG.info(">> finalize()");
		
		super.finalize();
	}
	
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
    	LOG.info("++ resultData : [%s]", resultData);
    	
		try {
        	if (APITypeCode.MGR_USIM_GET_USIM_INFO.equals(api))
        	{
        		STUsimCardInfo usimCardInfo = (STUsimCardInfo) resultData;
        		LOG.info("++ usimCardInfo : [%s]", usimCardInfo);
        	}
        	else if (APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL.equals(api))
        	{
        		@SuppressWarnings("unchecked")
				List<STAppletInfo> listAppletInfos = (List<STAppletInfo>) resultData;
        		LOG.info("++ listAppletInfos : [%s]", listAppletInfos);
        	}
        } catch (Exception e) {
        	LOG.error(e);
        } finally {
			// Sits in finally, so the listener gets the result even when a cast or log above
			// throws. With no listener set, the result is dropped.
			if (m_onSEManagerConnection != null) {
        		m_oHandler.post(new Runnable() {
        	         public void run() {
        	        	 // The parameters are final so this runnable can capture them, and it
        	        	 // fills the result object when the handler runs it, not when the worker
        	        	 // calls back.
        	        	 SEMResultData objSEMResultData = SEMResultData.getInstance();
        	        	 objSEMResultData.setType(api);
        	        	 objSEMResultData.setResultCode(result);
        	        	 objSEMResultData.setData(resultData);
        	        	 
        	        	 m_onSEManagerConnection.onResultAPI(objSEMResultData);
        	         }
        	    });
			}
        }
	}
	

	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
    	LOG.info("++ status : [%s]", status);
    	LOG.info("++ message : [%s]", message);
    	
    	// Progress is dropped when no listener is set; there is no queue for later delivery.
    	if (m_onSEManagerConnection != null) {
    		m_oHandler.post(new Runnable() {
    			public void run() {
    				SEMDispatchData dispatch = SEMDispatchData.getInstance();
    				dispatch.setType(api);
    				dispatch.setStatus(status);
    				dispatch.setMessage(message);
    				
    				m_onSEManagerConnection.onDispatchAPI(dispatch);
    			}
    		});
    	}
	}
	
	/**
	 * get usim info
	 */
	public void getUsimInfo() {
		LOG.info(">> getUsimInfo()");
		// Stays SUCCESS only when the worker was queued; in that case finally posts nothing and
		// the worker's own callback reports the result.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// A null or empty stId is rejected before any state checks are made, giving
			// ERROR_INVALID_STID.
			if (m_strStId == null || m_strStId.length() < 1) throw new STIllegarStIdException("***** invalid stId");
			
			checkExecutable();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToGetUsimInfo worker =
					new WorkerToGetUsimInfo(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this);
			workerExecutor.execute(worker);
			
		} catch(STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// For example, if the state is not 50, resultCode becomes
			// ERROR_INVALID_COMPONENT_STATE, and a result of type MGR_USIM_GET_USIM_INFO with null
			// data is posted.
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_USIM_INFO,
						resultCode, null);
		    	m_oHandler.post(new Runnable() {
		    		public void run() {
		    			m_onSEManagerConnection.onResultAPI(objSEMResultData);
		    		}
				});
			}
		}
	}
	
	/**
	 * get applet list information
	 */
	public void getAppletListByAll() {
		// Runs the same checks and error mapping as getUsimInfo; only the worker class and the
		// APITypeCode differ.
		LOG.info(">> getAppletListByAll()");
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (m_strStId == null || m_strStId.length() < 1) throw new STIllegarStIdException("***** invalid stId");
			
			checkExecutable();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToAppletListByAll worker =
					new WorkerToAppletListByAll(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this);
			workerExecutor.execute(worker);
			
		} catch(STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL,
						resultCode, null);
		    	m_oHandler.post(new Runnable() {
		    		public void run() {
		    			m_onSEManagerConnection.onResultAPI(objSEMResultData);
		    		}
				});
			}
		}
	}
	
	/**
	 * Checks run in a fixed order: repository, state, smartcard, permissions. The repository must
	 * be checked first because the later steps call it. Each exception this method throws is
	 * mapped to a result code by its callers' catch blocks.
	 */
	private void checkExecutable() throws Exception {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null) throw new STIllegarStateException("***** component state is not connected !!");
		// Refreshes m_oSmartcard from the repository on every call, so a card that is no longer
		// present shows up as null below.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected component state
		if (getState() != 50) throw new STIllegarStateException("***** component state is not connected !!");
		// Checked after the state, so a component that is not connected reports a state error even
		// when the card is also missing.
		if (m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");
		
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
}
