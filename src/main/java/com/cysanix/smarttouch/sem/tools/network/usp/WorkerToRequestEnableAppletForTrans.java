/*
 * Enables a transport card applet in two steps: it first asks the USP manager for the installed
 * version of the applet, then enables that version over OTA. The constructor takes only an aid,
 * because the version comes from the USP response. The OTA step runs only if the version lookup
 * left the result code at SUCCESS. A lookup failure therefore reports ERROR_USP_INTERACTION_FAIL
 * with a null tid, and an OTA failure reports ERROR_OTA_INTERACTION_FAIL. The listener is called
 * once at the end either way.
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

public class WorkerToRequestEnableAppletForTrans extends AbstractWorker {
	
	/**
	 * Type code for the OTA registration and the final callback.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	/**
	 * Set only from the tid listener after the OTA step; it stays null when the USP lookup fails,
	 * because the OTA step is skipped.
	 */
	private String tid = null;
	
	public WorkerToRequestEnableAppletForTrans(Context oContext, AbstractSmartcard smartcard, String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.smartcard = smartcard;
		this.aid = aid;
	}
	
    public void run() {
    	APIResultCode resultCode = APIResultCode.SUCCESS;
    	IVersion.Response responseOfVersion = null;
    	// The installed version found by the USP lookup; it is passed unchanged to enableApplet.
    	String version = null;
		try {
			USPManager uspManager = USPManager.getInstance(m_oContext);
			responseOfVersion = uspManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			// Catches any other failure of the lookup, including a null pointer if the response or
			// its body is absent.
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		
		// Gate between the phases: any USP failure changed resultCode away from SUCCESS, so no OTA
		// request is sent for an unknown version.
		if (APIResultCode.SUCCESS.equals(resultCode)) {
	        try
	        {
	        	OTAManager otaMgr = OTAManager.getInstance(m_oContext);
	            otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
	            OtaResult result = otaMgr.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, aid, version);
	            // Clears the listeners registered on the shared manager after the enable call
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
	            // This finally covers only the OTA phase, so the tid listener is consulted only
	            // when an OTA request was attempted.
	            String strTid = m_tidListener.getTidFromListener();
	            if (strTid != null) {
	            	tid = strTid;
	            }
	        }
		}
		
        // Single report for both phases; resultCode tells the caller which phase failed.
        if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
		}
    }
}
