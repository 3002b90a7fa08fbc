/*
 * Looks up the installed version of a transport card applet through the USP manager, then enables
 * that version over OTA. The constructor needs only the aid, since the version is read from the
 * USP response body. The OTA phase runs only when the lookup left the result code at SUCCESS. A
 * USP failure reports ERROR_USP_INTERACTION_FAIL with a null tid, and an OTA failure reports
 * ERROR_OTA_INTERACTION_FAIL. Both paths end in one listener callback under this class's type
 * code.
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

/**
 * 교통 카드 애플릿의 설치 버전을 조회한 뒤 OTA로 활성화하기 위해 사용
 * 
 */

public class WorkerToRequestEnableTransportation extends AbstractWorker {
	
	/**
	 * Sent to the OTA manager and in the final callback to identify this request.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Assigned only from the tid listener inside the OTA phase; it remains null if that phase
	 * never runs.
	 */
	private String tid = null;
	
	public WorkerToRequestEnableTransportation(Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.smartcard = smartcard;
		this.aid = aid;
	}
	
    public void run() {
    	APIResultCode resultCode = APIResultCode.SUCCESS;
    	IVersion.Response responseOfVersion = null;
    	// Holds the installed applet version from the lookup, which the enable call uses as its
    	// version argument.
    	String version = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			responseOfVersion = uspManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The USP exception's error code becomes the message of the result code.
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		
		// Skips the OTA enable when the lookup failed, so enableApplet is never called with a null
		// or stale version.
		if (APIResultCode.SUCCESS.equals(resultCode)) {
	        try
	        {
	        	OTAManager otaMgr = OTAManager.getInstance(m_oContext);
	            otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
	            OtaResult result = otaMgr.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, version);
	            // Unregisters this worker's listeners from the shared OTAManager once enableApplet
	            // returns.
	            otaMgr.setOnWorkerListener(null, null, null);
	            if(result.isFail()) {
	                throw new Exception("***** ota interactioni fail !!");
	            }
	        } catch (STOtaProcException e) {
	        	LOG.error(e);
	        	resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
	        	resultCode.setMessage(e.getErrorCode());
	        } catch (Exception e) {
	        	LOG.error(e);
	        	resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
	        } finally {
	            // Runs after the OTA attempt whether it threw or not, so a listener-held tid from
	            // a failed exchange is still reported.
	            String strTid = m_tidListener.getTidFromListener();
	            if (strTid != null) {
	            	tid = strTid;
	            }
	        }
		}
		
        // Called once whether the lookup failed, the OTA step failed or both steps succeeded.
        if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
		}
    }
}
