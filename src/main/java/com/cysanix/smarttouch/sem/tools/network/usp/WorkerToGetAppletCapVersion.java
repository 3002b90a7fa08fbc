/*
 * Asks the USP host for the cap versions of one AID and hands the parsed STAppletCapVersion to the
 * listener, under APPLET_INFO_GET_APPLET_CAP_VERSION.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Looks up the applet's cap file versions (STAppletCapVersion) by AID through USP.
 */
public class WorkerToGetAppletCapVersion extends AbstractUspWorker {

	/**
	 * Sent as the lone "aid" entry of a map body, not through a protocol class.
	 */
	private String aid = null;

	public WorkerToGetAppletCapVersion(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.aid = aid;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		return uspManager.getAppletCapVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
	}
}
