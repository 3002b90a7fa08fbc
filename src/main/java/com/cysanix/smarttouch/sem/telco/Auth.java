/*
 * Requests telco user authentication through a shared worker pool and reports the outcome to a
 * registered client connection on the handler's thread. authTelcoUser checks its argument, the
 * stId and the component preconditions, then submits a WorkerToAuthTelcoUser with this object as
 * its listener. The worker's progress reaches onDispatchFromWorker and its outcome reaches
 * onTerminateFromWorker, and both forward the API type and data to the client. A failure before
 * submission is mapped to an APIResultCode and posted to the client straight away, so the worker
 * never runs.
 */
package com.cysanix.smarttouch.sem.telco;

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
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAuthTelcoUser;

import kr.co.cymetor.utils.LOG;

public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	public static final String COMPONENT_ID = "TELCO_AUTH";
	/**
	 * Created on the first getInstance call using that call's context, and any context passed to
	 * later calls is ignored.
	 */
	private static Auth instance = null;
	
	private Auth(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Auth()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}
	
	/**
	 * Component 의 단일 instance 를 제공합니다.
	 */
	public static Auth getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");
		if(instance == null) {
			instance = new Auth(context, COMPONENT_ID);
		}
		
		return instance;
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	@Override
	public void onTerminateFromWorker(final APITypeCode api,
			final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		try {
			// Only the telco auth API has its data cast to STAuthInfo and dumped, and a failed
			// cast is caught below so the client still gets its result.
			if(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(api)){
				STAuthInfo oStAuthInfo = (STAuthInfo) resultData;
				oStAuthInfo.dump(oStAuthInfo);
			}
			
		} catch(Exception e) {
			LOG.error(e);
			
		} finally {
			//callback to client
			if(m_onSEManagerConnection != null) {
				// Posting through m_oHandler runs the client callback on the handler's thread
				// instead of the worker's thread.
				m_oHandler.post(new Runnable() {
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
	
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status,
			final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		// Status updates from the running worker are forwarded the same way and are dropped when
		// no connection is registered.
		if(m_onSEManagerConnection != null) {
			// callback do client
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData objSEMDispatchData = SEMDispatchData.getInstance();
					objSEMDispatchData.setType(api);
					objSEMDispatchData.setStatus(status);
					objSEMDispatchData.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(objSEMDispatchData);
				}
			});
		}		
	}
	
	/**
	 * 이통사 유저 인증을 요청합니다.
	 * @param strJumin 주민번호
	 */
	public void authTelcoUser(String strJumin) {
		LOG.info(">> authTelcoUser()");
		LOG.info("++ jumin : [%s]", strJumin == null ? null : "****");
		
		// result stays SUCCESS only when the worker is submitted. Each catch below replaces it
		// with its own code, so an empty strJumin gives ERROR_INVALID_PARAM and a null app info
		// gives ERROR_UNKNOWN through the NullPointerException.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {
			//validation
			if(strJumin == null || strJumin.length() < 1)
				throw new IllegalArgumentException("***** invalid param");
			
			//validation check
			if(m_strStId == null || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");
			
			//precondition check
			checkPreconditions();
			
			SEMAppInfo oAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			//worker execute
			WorkerPoolExecutor oPool = WorkerPoolExecutor.getInstance();
			// Passing this as the listener routes the worker's progress and outcome back through
			// onDispatchFromWorker and onTerminateFromWorker.
			WorkerToAuthTelcoUser oWorker = new WorkerToAuthTelcoUser(m_oContext, m_strStId, generateIccid(), oAppInfo.getPkgName(), COMPONENT_ID, strJumin, this);
			oPool.execute(oWorker);
		}catch(IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		}catch(STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		}catch(STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		}catch(STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		}catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		}catch(Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		}finally {
			//API 호출 도중에 에러가 발생한다면 에러에 대한 REsult return
			if(!APIResultCode.SUCCESS.equals(result) && m_onSEManagerConnection != null){
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, result, false);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});				
			}
		}
	}
	
	/**
	 * Worker 실행 전 선행조건을 체크한다.
	 * @throws Exception
	 */
	private void checkPreconditions() throws Exception {
		// Checks run in a fixed order: repository present, state equal to 50, smartcard available,
		// then component permission. The first failure throws, and authTelcoUser turns the
		// exception type into a result code. m_oSmartcard is refreshed from the repository before
		// the state check, so it is updated even when that check fails.
		LOG.info(">> beforeExecute()");
		
		//precondition check
		if(m_oGlobalRepository == null)
			throw new STIllegarStateException("***** component state is not connected !!");
		
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if(getState() != 50)
			throw new STIllegarStateException("***** component state is not connected !!");
		
		if(m_oSmartcard == null)
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		
		//comp permission check
		m_oGlobalRepository.checkPermissionComponents(getCompID());			
	}
}
