/*
 * Asks for one applet's first perso status by AID and hands the listener the "status" string from
 * the answer body, under APPLET_PERSO_GET_FIRST_PERSO_STATUS.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Looks up the applet's first perso status by AID through USP.
 */
public class WorkerToGetFirstPersoStatus extends AbstractUspWorker {

	private String aid = null;

	public WorkerToGetFirstPersoStatus(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener listener) {
		super(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS, oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.aid = aid;
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		// The result is a String, not a DAO, because getFirstPersoStatus reads just that one
		// field.
		return uspManager.getFirstPersoStatus(m_strStId, m_strICCID, m_strPkgName, m_strCompId, aid);
	}
}
