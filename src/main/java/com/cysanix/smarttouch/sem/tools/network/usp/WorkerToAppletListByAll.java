/*
 * Runs the list call with no applet type for the worker's card and hands the listener only the
 * list from the answer body, under MGR_USIM_GET_APPLET_LIST_BY_ALL.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Fetches the list (STAppletInfo) of every applet installed on the card through USP.
 */
public class WorkerToAppletListByAll extends AbstractUspWorker {

	public WorkerToAppletListByAll(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
		super(APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL, oContext, strStId, strICCID, strPkgName, strCompId, listener);
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		// The response header is dropped here, and only the list becomes the result.
		return uspManager.getAppletListByAll(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody().getList();
	}
}
