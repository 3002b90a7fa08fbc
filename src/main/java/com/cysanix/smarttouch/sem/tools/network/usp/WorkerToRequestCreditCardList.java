/*
 * Fetches the credit card applet list from the USP manager on a worker and hands it to the worker
 * listener with a result code. run() makes one getCreditCardList call that uses only the common
 * worker fields, then reads the list from the response body. The report is sent from a finally
 * block, so the listener is called on success and on failure.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestCreditCardList extends AbstractWorker{
	
	private final APITypeCode apiType = APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST;	
    
    public WorkerToRequestCreditCardList(Context oContext, String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
    	super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
    }

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Assigned only after the whole call chain succeeds, so any caught failure reports null
		// instead of a list.
		List<STAppletInfo> listAppletInfos = null;
		IApplets.Response responseOfAllAppletInfo = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			responseOfAllAppletInfo = uspManager.getCreditCardList(m_strStId, m_strICCID, m_strPkgName, m_strCompId);
			listAppletInfos = responseOfAllAppletInfo.getBody().getList();
        } catch (STUspProcException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        	// The USP error code carried by the exception is attached to the result code as its
        	// message.
        	resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        } finally {           
        	// The callback sits in finally so a caller waiting on this worker always gets a
        	// result, with a null list on failure.
        	if (m_onListener != null) {
    			m_onListener.onTerminateFromWorker(apiType, resultCode, listAppletInfos);
    		}
		}
	}
}
