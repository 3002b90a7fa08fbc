/*
 * Runs an OTA request that deletes the applet with the given aid and version from the card, then
 * reports once to the worker listener. The constructor stores the smartcard, aid and applet
 * version next to the common worker fields. run() registers the listeners on the shared OTAManager
 * and calls requestDeleteApplet. It takes the result's transaction id, clears the registration and
 * treats a failed result like a thrown exception. Both exception paths map to
 * ERROR_OTA_INTERACTION_FAIL. Only the OTA exception also carries its error code as the message.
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

public class WorkerToRequestDeleteApplet extends AbstractWorker {
    /**
     * Identifies this request to the OTA manager and in the final callback.
     */
    private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET;

    private AbstractSmartcard smartcard = null;
    private String aid = null;
    private String appletVersion = null;
    /**
     * Transaction id for the callback. It comes from the OTA result, and a non-null id from the
     * tid listener overrides it.
     */
    private String tid = null;
    
    public WorkerToRequestDeleteApplet (Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener listener)
    {
        super(oContext,strStId,strICCID,strPkgName,strCompId,listener);
        this.smartcard = smartcard;
        this.aid = aid;
        this.appletVersion = appletVersion;
    }
    
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        
        try
        {
            OTAManager otaMgr = OTAManager.getInstance(m_oContext);
            // Registration happens before the call so that progress events during the delete reach
            // this worker's listeners.
            otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
            OtaResult result = otaMgr.requestDeleteApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, appletVersion);
            tid = result.getTid();
            // Clears the registration so that later requests on the shared manager are not
            // reported to this worker's listeners.
            otaMgr.setOnWorkerListener(null, null, null);
            if(result.isFail()) {
                throw new Exception("***** ota interaction fail !!");
            }
        } catch (STOtaProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        } finally {
            // Reads the listener-held tid even after an exception, so a tid set during a failed
            // exchange is still reported.
            String strTid = m_tidListener.getTidFromListener();
            if (strTid != null) {
                tid = strTid;
            }
        }

        // Reported after the try block, so the listener sees the final result code and the settled
        // tid together.
        if (m_onListener != null) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }
}
