/*
 * Posts one applet's second perso result by AID and hands the listener the "status" string the
 * server answers with, under APPLET_PERSO_POST_SECOND_PERSO_RESULT.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Posts the applet's second perso result by AID through USP and hands on the status.
 */
public class WorkerToPostSecondPersoResult extends AbstractUspWorker {

	/**
	 * The only value the request body carries; no other result data is sent with it.
	 */
	private String aid = null;

	public WorkerToPostSecondPersoResult(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.aid = aid;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		return uspManager.postSecondPersoResult(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
	}
}
