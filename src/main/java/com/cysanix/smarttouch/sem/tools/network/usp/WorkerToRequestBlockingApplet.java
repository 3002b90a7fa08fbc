/*
 * Runs one OTA request that blocks the applet with the given aid and version, then reports the
 * outcome once to the worker listener. The constructor stores the smartcard, aid and version
 * alongside the common worker fields. run() registers the listeners with the shared OTAManager
 * instance, calls blockingApplet, takes the transaction id and clears the registration. Any
 * failure becomes ERROR_OTA_INTERACTION_FAIL. The listener callback comes last and carries the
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

public class WorkerToRequestBlockingApplet extends AbstractWorker {
	
	/**
	 * Type code passed with the registration and the final callback, so the listener can tell
	 * which request finished.
	 */
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET;
	
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String version = null;
	/**
	 * Transaction id handed to the listener; it stays null unless the OTA result or the tid
	 * listener supplies one.
	 */
	private String tid = null;

	public WorkerToRequestBlockingApplet(Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.version = version;
	}

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			OtaResult result = otaMgr.blockingApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, version);
			tid = result.getTid();
			otaMgr.setOnWorkerListener(null, null, null);
			// A failed result is turned into an exception so it reaches the generic catch below;
			// that path sets the error code but no message.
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
			// Runs on success and failure alike. A non-null tid held by the tid listener replaces
			// the one read from the result, so a tid can still be reported when the call threw
			// before getTid() ran.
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
