/*
 * Locks a Tmoney applet by looking up its installed version over USP and then sending an OTA lock
 * for that version. run() asks USPManager for the installed applet version of the stored AID, and
 * any exception there sets ERROR_USP_INTERACTION_FAIL. When the result is still SUCCESS, it
 * registers with the OTAManager and calls lockApplet with that version, clearing the registration
 * once the call returns. Failures there set ERROR_OTA_INTERACTION_FAIL. A single
 * onTerminateFromWorker call then reports the code and any tid.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestLockAppletForTmoney extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Left null when the OTA step is skipped or the tid listener has none.
	 */
	private String tid = null;

	// constructor
	public WorkerToRequestLockAppletForTmoney(Context $context, AbstractSmartcard $smartcard, 
			String $strStId, String $strICCID, String $strPkgName, String $strCompId,
			String $aid, OnWorkerListener $onListener) {

		super($context, $strStId, $strICCID, $strPkgName, $strCompId, $onListener);
		smartcard = $smartcard;
		aid		= $aid;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// Filled from the USP lookup and passed to the lock request; no version is taken from the
		// caller.
		String version = null;
		IVersion.Response responseOfVersion = null;
		try {
			// A missing response or body surfaces as NullPointerException and is caught as a USP
			// failure below.
			responseOfVersion = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The specific exception comes first so its error code is kept as the message.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}

		// The OTA lock runs only after a successful lookup; otherwise the USP error is reported
		// with a null tid.
		if (APIResultCode.SUCCESS.equals(resultCode)) {
			try {			
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);
				otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				OtaResult otaResult = otaMgr.lockApplet(
						smartcard, 
						m_strICCID, m_strStId, m_strCompId,
						aid, version);
				otaMgr.setOnWorkerListener(null, null, null);

				// Turning a failed result into an exception gives it the same error code as a
				// thrown failure.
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
				// Read even when the OTA call throws, so a partial tid still reaches the listener.
				String tidFromListener = m_tidListener.getTidFromListener();
				if (tidFromListener != null) {
					tid = tidFromListener;
				}
			}
		}

		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
