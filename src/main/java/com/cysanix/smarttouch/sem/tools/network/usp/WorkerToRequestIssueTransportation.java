/*
 * Issues a transportation applet through the OTA manager and reports the outcome to the listener
 * given at construction. run() registers this worker's API type, listener and tid listener with
 * the OTAManager. It calls requestIssueApplet with the stored card, AID and version, and clears
 * the registration after the call returns. The steps match the mobile-card issue worker except for
 * the API type registered and reported. Thrown exceptions and failed results both become
 * ERROR_OTA_INTERACTION_FAIL, and a single onTerminateFromWorker call delivers the result with any
 * tid gathered.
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

public class WorkerToRequestIssueTransportation extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Stays null unless the tid listener supplies a tid during run().
	 */
	private String tid = null;	

	// constructor
	public WorkerToRequestIssueTransportation(Context $context, AbstractSmartcard $smartcard, 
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
			// ICCID comes before StId here, unlike in the constructor.
			OtaResult otaResult = otaMgr.requestIssueApplet(
					smartcard, 
					m_strICCID, m_strStId, m_strCompId,
					aid, appletVersion);
			otaMgr.setOnWorkerListener(null, null, null);

			// A failed OtaResult is turned into an exception so the generic catch assigns the OTA
			// error code.
			if (otaResult.isFail()) {
				throw new Exception("***** ota interaction fail");
			}

		} catch (STOtaProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// The specific handler sits first so its error code is kept as the result's message.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		} finally {
			// Runs on success and on failure, so a tid obtained before an error is still reported.
			String tidFromListener = m_tidListener.getTidFromListener();
			if (tidFromListener != null) {
				tid = tidFromListener;
			}
		}

		// Without a listener the result is dropped.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
