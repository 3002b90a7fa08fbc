/*
 * Runs an OTA request that issues the applet with the given aid and version onto the card, then
 * reports once to the worker listener. The constructor stores the smartcard, aid and applet
 * version next to the common worker fields. run() registers the listeners on the shared OTAManager
 * and calls requestIssueApplet. It keeps the transaction id from the result and clears the
 * registration. A failed result is raised as an exception so it maps to
 * ERROR_OTA_INTERACTION_FAIL. After the finally block settles the tid, the callback carries the
 * type code, result code and tid.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

/**
 * application을 카드에 장착할 때 사용하는 함수
 * 
 */

public class WorkerToRequestIssueApplet extends AbstractWorker {
	
	/**
	 * Identifies the issue request in the manager registration and in the callback.
	 */
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Taken from the OTA result, then replaced by any non-null tid that the tid listener holds.
	 */
	private String tid = null;
    
    public WorkerToRequestIssueApplet (Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener listener)
    {
    	super(oContext,strStId,strICCID,strPkgName,strCompId,listener);
    	this.smartcard = smartcard;
    	this.aid = aid;
    	this.appletVersion =appletVersion;
    }	
    
    public void run() {
        
        APIResultCode resultCode = APIResultCode.SUCCESS;
        
        try
        {
            OTAManager otaMgr = OTAManager.getInstance(m_oContext);
            // Registered before the call so that events raised during issuing reach this worker's
            // listeners.
            otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
            OtaResult result = otaMgr.requestIssueApplet(smartcard, m_strICCID, m_strStId, m_strCompId,  aid, appletVersion);
            tid = result.getTid();
            otaMgr.setOnWorkerListener(null, null, null);
            // Turns a failed result into an exception handled by the generic catch, which sets the
            // error code without a message.
            if(result.isFail()) {
                throw new Exception("***** ota interaction fail");
            }
        } catch (STOtaProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            // Only this path copies the OTA exception's error code into the result code's message.
            resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        } finally {
            // Executed on every path, so a tid recorded by the listener survives even when
            // requestIssueApplet threw before returning a result.
            String strTid = m_tidListener.getTidFromListener();
            if (strTid != null) {
                tid = strTid;
            }
        }
        
        if (m_onListener != null) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }    
}
