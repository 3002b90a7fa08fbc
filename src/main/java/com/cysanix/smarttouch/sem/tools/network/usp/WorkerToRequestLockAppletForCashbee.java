/*
 * Locks a Cashbee applet in two steps, a USP version lookup and then an OTA lock. run() first asks
 * USPManager for the installed applet version of the stored AID, and any failure there sets
 * ERROR_USP_INTERACTION_FAIL. Only if that step leaves SUCCESS does it register with the
 * OTAManager and call lockApplet with the looked-up version, clearing the registration after the
 * call. An OTA failure sets ERROR_OTA_INTERACTION_FAIL. The listener always gets one
 * onTerminateFromWorker call, with a tid only if the OTA step produced one.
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

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Remains null when the USP step fails, since the tid listener is then never read.
	 */
	private String tid = null;

	// constructor
	public WorkerToRequestLockAppletForCashbee(Context $context, AbstractSmartcard $smartcard, 
			String $strStId, String $strICCID, String $strPkgName, String $strCompId,
			String $aid, OnWorkerListener $onListener) {

		super($context, $strStId, $strICCID, $strPkgName, $strCompId, $onListener);
		smartcard = $smartcard;
		aid		= $aid;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// No applet version is supplied by the caller; it is taken from the card's installed
		// applet.
		String version = null;
		IVersion.Response responseOfVersion = null;
		try {
			// A null response or body throws NullPointerException, which the generic handler maps
			// to the USP error.
			responseOfVersion = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Only this handler puts the USP error code into the result's message.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}

		// Gate: after a failed lookup no OTA call is made and the USP error is what gets reported.
		if (APIResultCode.SUCCESS.equals(resultCode)) {
			try {			
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);
				otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				// ICCID precedes StId, and the version passed is the installed one just looked up.
				OtaResult otaResult = otaMgr.lockApplet(
						smartcard, 
						m_strICCID, m_strStId, m_strCompId,
						aid, version);
				otaMgr.setOnWorkerListener(null, null, null);

				// A failed result is rethrown so the generic handler gives it the OTA error code.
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
				// In finally so a tid gathered before an OTA failure is still reported.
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
