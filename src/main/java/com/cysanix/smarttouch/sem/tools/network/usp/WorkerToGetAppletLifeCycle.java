/*
 * Fetches one applet's life cycle by AID with the IStatus request and hands the listener its
 * response body, under APPLET_INFO_GET_APPLET_LIFE_CYCLE.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Looks up the applet's life cycle (STAppletStatus) by AID through USP.
 */
public class WorkerToGetAppletLifeCycle extends AbstractUspWorker {

	/**
	 * Put into the same body class the info and version requests use, with nothing else set.
	 */
	private String aid = null;

	public WorkerToGetAppletLifeCycle(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.aid = aid;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		return uspManager.getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid).getBody();
	}
}
