/*
 * Exposes applet lock and unlock requests as one shared component. Inputs and permissions are
 * checked on the caller's thread, and then the card work goes to a worker on the shared
 * WorkerPoolExecutor. Each request method validates the AID, the applet version and m_strStId,
 * then runs checkComponentReady through checkAppletPermission. Only after that does it build and
 * queue a worker that carries this object as its listener. Errors found before queuing are
 * reported at once as an error result; after queuing, the worker reports back through
 * onTerminateFromWorker and onDispatchFromWorker, and every callback to m_onSEManagerConnection is
 * posted through m_oHandler.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestUnLockApplet;

import kr.co.cymetor.utils.LOG;

public class Applet extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * Passed to the base constructor, used as the key for this component's app info in the
	 * repository, and handed to each worker as its component ID.
	 */
	public static final String COMPONENT_ID = "MGR_APPLET";

	private static Applet instance = null;
	
	private Applet(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Applet()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}

	/**
	 * Creates the object on the first call only; later calls return that same object and ignore
	 * the Context they pass.
	 */
	public static Applet getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		if(instance == null) instance = new Applet(context, COMPONENT_ID);
		return instance;
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	/**
	 * Final result from a worker. For the lock, unlock and enable types the data is cast to String
	 * and logged as a tid. A failed cast is only logged, because the finally block still forwards
	 * api, result and resultData unchanged to the listener on the handler.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		try {
			if(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if(APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET.equals(api)){
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if(m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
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

	/**
	 * Progress update from a worker, forwarded as status and message in an SEMDispatchData on the
	 * handler; it is dropped when no listener is set.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		if(m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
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
	 * 어플릿 잠금
	 * @param aid
	 */
	public void requestLockApplet(String aid, String appletVersion) {
		LOG.info(">> requestLockApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);
		// SUCCESS here means only that the worker was queued; the real outcome arrives later in
		// onTerminateFromWorker.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// Checks run in this order, so a null or empty aid reports ERROR_INVALID_PARAM even
			// when stId is also missing.
			if(aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if(appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// Can throw state, smartcard or permission exceptions that the catches below map to
			// result codes. It also refreshes m_oSmartcard, which must happen before the worker is
			// built from it.
			checkAppletPermission(aid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestLockApplet worker = new WorkerToRequestLockApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			workerExecutor.execute(worker);
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch(STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch(STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch(STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch(STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Only failures are posted here; a queued request adds no result of its own and relies
			// on its worker calling back.
			if(APIResultCode.SUCCESS.equals(resultCode) == false && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 어플릿 잠금 해제
	 * @param aid
	 */
	public void requestUnLockApplet(String aid, String appletVersion) {
		// Same checks, error mapping and result flow as requestLockApplet. It uses a
		// WorkerToRequestUnLockApplet and reports early errors under
		// MGR_APPLET_REQUEST_UNLOCK_APPLET.
		LOG.info(">> requestUnLockApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if(aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if(appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkAppletPermission(aid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestUnLockApplet worker = new WorkerToRequestUnLockApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			workerExecutor.execute(worker);
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch(STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch(STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch(STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch(STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch(Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if(APIResultCode.SUCCESS.equals(resultCode) == false && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Component readiness is checked before the AID-level permission, so a disconnected component
	 * reports ERROR_INVALID_COMPONENT_STATE before any AID permission check runs.
	 */
	private void checkAppletPermission(String aid) throws Exception{
		LOG.info(">> beforeExecute()");
		checkComponentReady();
		m_oGlobalRepository.checkPermissionApplets(aid);
	}
	
	/**
	 * The repository null check comes first because every later step dereferences it. m_oSmartcard
	 * is replaced with the repository's card before the state test, so later code uses the current
	 * card.
	 */
	private void checkComponentReady() throws Exception {
		LOG.info(">> beforeExecute()");
		if(m_oGlobalRepository == null) throw new STIllegarStateException("***** component state is not connected !!");
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if(getState() != 50) throw new STIllegarStateException("***** component state is not connected !!");
		// Runs only after the state check, so a missing card in a disconnected component reports
		// the state error instead.
		if(m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");
		// Last step; any exception it throws propagates to the caller's catch chain.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
}
