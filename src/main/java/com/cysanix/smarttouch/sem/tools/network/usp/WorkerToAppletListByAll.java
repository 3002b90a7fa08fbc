package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.cymetor.utils.LOG;

/**
 * Fetches the list of every applet installed on the card through USP.
 */
public class WorkerToAppletListByAll extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL;

    public WorkerToAppletListByAll(Context oContext,
    		String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		List<STAppletInfo> result = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			result = uspManager.getAppletListByAll(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody().getList();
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
