/*
 * Runs an OTA request that enables the applet with the given aid and version, then reports the
 * outcome once to the worker listener. The constructor stores the smartcard, aid and version with
 * the common worker fields. run() registers the listeners on the shared OTAManager, calls
 * enableApplet and clears the registration. It raises a failed result as an exception so that it
 * maps to ERROR_OTA_INTERACTION_FAIL. The transaction id in the callback is taken only from the
 * tid listener.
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

public class WorkerToRequestEnableApplet extends AbstractWorker {

	/**
	 * Tags the OTA registration and the callback so the listener knows an enable request finished.
	 */
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String version = null;
	/**
	 * Filled only from the tid listener in the finally block; it stays null if that listener holds
	 * no tid.
	 */
	private String tid = null;
	
	public WorkerToRequestEnableApplet(Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.version = version;
	}
	
    public void run() {
    	APIResultCode resultCode = APIResultCode.SUCCESS;
    	
        try
        {
        	OTAManager otaMgr = OTAManager.getInstance(m_oContext);
            otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
            OtaResult result = otaMgr.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, version);
            // Removes this worker's listeners from the shared manager once the call has returned.
            otaMgr.setOnWorkerListener(null, null, null);
            if(result.isFail()) {
                throw new Exception("***** ota interaction fail !!");
            }
        } catch (STOtaProcException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        	// An OTA exception's own error code is attached as the message; the generic path below
        	// leaves the message unset.
        	resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        } finally {
            // Executed whether or not enableApplet threw, so any tid the listener recorded during
            // the exchange is reported.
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
