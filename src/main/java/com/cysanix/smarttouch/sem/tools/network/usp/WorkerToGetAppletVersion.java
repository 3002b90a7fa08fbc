/*
 * Fetches one applet's version data by AID and hands the listener only the installed version from
 * the response body, under APPLET_INFO_GET_APPLET_VERSION.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Looks up the installed version of the applet by AID through USP.
 */
public class WorkerToGetAppletVersion extends AbstractUspWorker {

	private String aid = null;

	public WorkerToGetAppletVersion(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(APITypeCode.APPLET_INFO_GET_APPLET_VERSION, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.aid = aid;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		// The rest of the response, both header and body, is dropped, and only the installed
		// version becomes the result.
		return uspManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid).getBody().getInstalledAppletVersion();
	}
}
