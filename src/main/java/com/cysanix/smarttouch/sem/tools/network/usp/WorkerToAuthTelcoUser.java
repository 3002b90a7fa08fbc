package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * Authenticates the telco user by resident number through USP.
 */
public class WorkerToAuthTelcoUser extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;

	private String jumin = null;

    public WorkerToAuthTelcoUser(Context oContext,
    		String strStId, String strICCID, String strPkgName, String strCompId, String jumin, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    	this.jumin = jumin;
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAuthInfo result = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			result = uspManager.authTelcoUser(m_strStId, m_strICCID, m_strPkgName, m_strCompId, jumin);
        } catch (STUspProcException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        	resultCode.setMessage(e.getErrorCode());
        	result = null;
        } catch (Exception e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        	result = null;
        } finally {
        	if (m_onListener != null) {
    			m_onListener.onTerminateFromWorker(apiType, resultCode, result);
    		}
		}
	}
}
