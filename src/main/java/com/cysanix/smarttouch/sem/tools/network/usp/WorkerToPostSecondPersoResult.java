package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;

import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * Posts the applet's second perso result by AID through USP and hands on the status.
 */
public class WorkerToPostSecondPersoResult extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;

	private String aid = null;

    public WorkerToPostSecondPersoResult(Context oContext,
    		String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    	this.aid = aid;
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		String result = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			result = uspManager.postSecondPersoResult(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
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
