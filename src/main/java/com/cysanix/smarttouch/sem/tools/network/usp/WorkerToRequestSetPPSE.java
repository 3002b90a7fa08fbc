/*
 * Requests a PPSE setting for an applet given by AID and version through the OTA manager and
 * reports the outcome. run() registers this worker's API type, listener and tid listener with the
 * OTAManager. It calls requestSetPpse and clears the registration after the call returns. A thrown
 * exception or a failed OtaResult sets ERROR_OTA_INTERACTION_FAIL. Whatever tid the tid listener
 * collected is reported with the code in a single onTerminateFromWorker call.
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

public class WorkerToRequestSetPPSE extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_SET_PPSE;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Only overwritten by a non-null tid from the tid listener.
	 */
	private String tid = null;	

	// constructor
	public WorkerToRequestSetPPSE(Context $context, AbstractSmartcard $smartcard, 
			String $strStId, String $strICCID, String $strPkgName, String $strCompId,
			String $aid, String $appletVersion, OnWorkerListener $onListener) {

		super($context, $strStId, $strICCID, $strPkgName, $strCompId, $onListener);
		smartcard = $smartcard;
		aid		= $aid;
		appletVersion	= $appletVersion;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {			
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			// Argument order is ICCID then StId, unlike the constructor.
			OtaResult otaResult = otaMgr.requestSetPpse(
					smartcard, 
					m_strICCID, m_strStId, m_strCompId,
					aid, appletVersion);
			otaMgr.setOnWorkerListener(null, null, null);

			// A failure signalled in the result is rethrown so it gets the same code as a thrown
			// one.
			if (otaResult.isFail()) {
				throw new Exception("***** ota interaction fail !!");
			}

		} catch (STOtaProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// The STOtaProcException handler comes first so its error code becomes the message.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		} finally {
			// Runs after success or failure, so a tid collected before an error is still reported.
			String tidFromListener = m_tidListener.getTidFromListener();
			if (tidFromListener != null) {
				tid = tidFromListener;
			}
		}

		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
