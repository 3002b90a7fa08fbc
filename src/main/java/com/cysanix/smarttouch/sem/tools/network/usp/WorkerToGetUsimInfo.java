/*
 * Fetches the USIM information for the worker's card and hands the listener the response body,
 * under MGR_USIM_GET_USIM_INFO.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Looks up the USIM card's information (STUsimCardInfo) through USP.
 */
public class WorkerToGetUsimInfo extends AbstractUspWorker {

	public WorkerToGetUsimInfo(Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
		super(APITypeCode.MGR_USIM_GET_USIM_INFO, oContext, strStId, strICCID, strPkgName, strCompId, listener);
	}

	@Override
	protected Object request(USPManager uspManager) throws Exception {
		// No argument names the card beyond the ICCID, which post sends as the X-Iccid header.
		return uspManager.getUsimInfo(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody();
	}
}
