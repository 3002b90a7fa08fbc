/*
 * Runs a single OTA exchange for the given aid and version and reports it under the post-pay
 * delete type code. run() registers the worker listeners on the shared OTAManager and calls
 * blockingApplet with the stored smartcard, aid and version. It takes the transaction id and
 * clears the registration. OTA exceptions, other exceptions and a failed result all become
 * ERROR_OTA_INTERACTION_FAIL. Only the OTA exception adds its error code as the message. The
 * listener is then called once with the type code, result code and tid.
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

public class WorkerToRequestDeletePostPay extends AbstractWorker {
	
	/**
	 * Type code used both for the OTA manager registration and for the final callback.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String version = null;
	/**
	 * Set from the OTA result, then overridden by any non-null tid from the tid listener.
	 */
	private String tid = null;
	
	public WorkerToRequestDeletePostPay(Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.version = version;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try
		{
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			OtaResult result = otaMgr.blockingApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, version);
			tid = result.getTid();
			otaMgr.setOnWorkerListener(null, null, null);
			// Routes a failed result into the generic catch, giving the same result code as an
			// unexpected exception.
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
			// Runs even when the exchange threw, so a tid captured by the tid listener is not
			// lost.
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
