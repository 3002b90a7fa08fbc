package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * A worker that makes one USP request and hands its answer to the listener. A failed request is
 * ERROR_USP_INTERACTION_FAIL with null data, carrying the server's code when it gave one.
 */
public abstract class AbstractUspWorker extends AbstractWorker {

	private final APITypeCode apiType;

	public AbstractUspWorker(APITypeCode apiType, Context oContext,
			String strStId, String strICCID, String strPkgName, String strCompId, OnWorkerListener listener) {
		super(oContext, strStId, strICCID, strPkgName, strCompId, listener);
		this.apiType = apiType;
	}

	/** The request, and the data the listener gets from its answer. */
	protected abstract Object request(USPManager uspManager) throws Exception;

	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		Object result = null;
		try {
			result = request(USPManager.getInstance(m_oContext));
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, result);
			}
		}
	}
}
