package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * Looks up the USIM card's information through USP.
 */
public class WorkerToGetUsimInfo extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_USIM_INFO;

    public WorkerToGetUsimInfo(Context oContext,
    		String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STUsimCardInfo result = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			result = uspManager.getUsimInfo(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody();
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
