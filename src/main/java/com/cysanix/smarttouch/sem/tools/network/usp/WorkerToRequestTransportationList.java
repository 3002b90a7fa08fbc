/*
 * Fetches the applets of type "TRANS" for the worker's card and hands the listener only the list
 * from the answer body, under STD_TRP_REQUEST_TRANSPORTATION_LIST.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Fetches the transportation applet list (STAppletInfo) through USP.
 */
public class WorkerToRequestTransportationList extends AbstractUspWorker {

	public WorkerToRequestTransportationList(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
		super(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, oContext, strStId, strICCID, strPkgName, strCompId, listener);
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		// Same request class as the other list calls; only the applet type in the body differs.
		return uspManager.getTransportationList(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody().getList();
	}
}
