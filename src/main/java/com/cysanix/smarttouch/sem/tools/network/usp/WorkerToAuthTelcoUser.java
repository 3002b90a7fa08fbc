/*
 * Sends the given jumin to the service host through authTelcoUser and hands the parsed STAuthInfo
 * to the listener unchanged, under TELCO_AUTH_AUTH_TELCO_USER.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Authenticates the telco user by resident number through USP (STAuthInfo).
 */
public class WorkerToAuthTelcoUser extends AbstractUspWorker {

	/**
	 * Passed on as given, null included, as the single entry of the request body.
	 */
	private String jumin = null;

	public WorkerToAuthTelcoUser(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String jumin, OnWorkerListener listener) {
		super(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.jumin = jumin;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		return uspManager.authTelcoUser(m_strStId, m_strICCID, m_strPkgName, m_strCompId, jumin);
	}
}
