/*
 * Issues an applet for a mobile card through the OTA manager and reports the outcome to the
 * listener given at construction. run() gets the OTAManager and registers this worker's API type,
 * listener and tid listener with it. It then calls requestIssueApplet with the stored card, AID
 * and applet version, and clears the registration once the call returns. Any thrown exception or
 * failed OtaResult becomes ERROR_OTA_INTERACTION_FAIL. One onTerminateFromWorker call then passes
 * on the result and any tid the tid listener gathered.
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

public class WorkerToRequestIssueMobileCard extends AbstractWorker {
	// variable - constructor
	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD;
	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;
	/**
	 * Set in run() only when the tid listener has a non-null tid; otherwise null is what the
	 * listener receives.
	 */
	private String tid = null;	

	// constructor
	public WorkerToRequestIssueMobileCard(Context $context, AbstractSmartcard $smartcard, 
			String $strStId, String $strICCID, String $strPkgName, String $strCompId,
			String $aid, String $appletVersion, OnWorkerListener $onListener) {

		// The shared context, ids and listener go to AbstractWorker; run() reads them back from
		// the inherited fields.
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
			// The manager takes the ICCID before the StId, the reverse of the constructor's
			// parameter order.
			OtaResult otaResult = otaMgr.requestIssueApplet(
					smartcard, 
					m_strICCID, m_strStId, m_strCompId,
					aid, appletVersion);
			otaMgr.setOnWorkerListener(null, null, null);

			// A failure reported in the result instead of thrown is rethrown so the generic
			// handler below gives it the same error code.
			if (otaResult.isFail()) {
				throw new Exception("***** ota interaction fail");
			}

		} catch (STOtaProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// Only this handler attaches the exception's error code as the result's message.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		} finally {
			// Reading the tid in finally lets a tid gathered before a failure still reach the
			// listener.
			String tidFromListener = m_tidListener.getTidFromListener();
			if (tidFromListener != null) {
				tid = tidFromListener;
			}
		}

		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
