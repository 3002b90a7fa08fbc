/*
 * Asks the USP manager for the life cycle of the applet with the given aid and reports the
 * life-cycle string to the worker listener. run() reads the status from the response body and
 * sends the report from a finally block, so the listener hears back on success and on failure.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * 
 * 교통 카드의 발급 상태를 조회하기 위해 사용
 * 
 */

public class WorkerToRequestIsTransIssued extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;	
	
	/**
	 * Applet identifier whose life cycle is queried.
	 */
	private String aid = null;

    public WorkerToRequestIsTransIssued(Context oContext, 
    		String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    	this.aid = aid;
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAppletStatus status = null;
		// Life-cycle value reported to the listener; it is assigned last, so it is null whenever
		// any step of the lookup failed.
		String strResult = null;
		IStatus.Response response = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
            response = uspManager.getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
			status = response.getBody();
			strResult = status.getAppletLifeCycle();
        } catch (STUspProcException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        	// The USP error code carried by the exception is attached to the result code as its
        	// message.
        	resultCode.setMessage(e.getErrorCode());
        	status = null;
        } catch (Exception e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        	status = null;
        } finally {           
        	// Reporting in finally guarantees one callback, with SUCCESS and the life cycle, or
        	// with an error code and null.
        	if (m_onListener != null) {
    			m_onListener.onTerminateFromWorker(apiType, resultCode, strResult);
    		}
		}
	}
}
