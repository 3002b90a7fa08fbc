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
 * Unlocks an applet by AID and the caller-supplied version over OTA, then reports the result and
 * transaction id once.
 */
public class WorkerToRequestUnLockApplet extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	private String tid = null;

	// constructor
	public WorkerToRequestUnLockApplet(Context context, AbstractSmartcard sc, String stId, String iccid, String pkgName, String compId, String aid, String appletVersion, OnWorkerListener listener) {
		super(context, stId, iccid, pkgName, compId, listener);
		
		smartcard = sc;
		this.aid = aid;
		this.appletVersion = appletVersion;

	}

	@Override
	public void run() {
		// Stays SUCCESS only if the unlock call neither throws nor returns a failed result.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			// Attached before the unlock so events and the tid from it reach this worker; detached
			// once it returns.
			otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult = otaMgr.unlockApplet(
					smartcard, 
					m_strICCID, m_strStId, m_strCompId, 
					aid, appletVersion
					);
			otaMgr.setOnWorkerListener(null, null, null);

			// Rethrown so a failed result takes the generic branch, which sets no message.
			if (otaResult.isFail()) {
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
			// In finally so a tid captured before a failure is still reported; otherwise null.
			String tidFromListener = m_tidListener.getTidFromListener();
			if (tidFromListener != null) {
				tid = tidFromListener;
			}
		}

		// Reached on every path, success or failure.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
