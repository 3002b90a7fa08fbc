package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * One server job of a component, run by WorkerPoolExecutor. It reports progress and its end to
 * the component through OnWorkerListener.
 */
public abstract class AbstractWorker implements Runnable {

	public interface OnWorkerListener {
		void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData);

		void onDispatchFromWorker(APITypeCode api, String status, String message);
	}

	/** Keeps the tid that the OTA server names for this worker's operation. */
	public static class TidListener {
		private volatile String tid = null;

		public void onTidFromManager(String tid) { this.tid = tid; }

		public String getTidFromListener() { return this.tid; }
	}

	protected Context m_oContext = null;
	protected String m_strStId = null;
	protected String m_strICCID = null;
	protected String m_strPkgName = null;
	protected String m_strCompId = null;
	protected OnWorkerListener m_onListener = null;
	protected TidListener m_tidListener = new TidListener();

	public AbstractWorker(Context context, String stId, String iccid, String pkgName, String compId, OnWorkerListener listener) {
		m_oContext = context;
		m_strStId = stId;
		m_strICCID = iccid;
		m_strPkgName = pkgName;
		m_strCompId = compId;
		m_onListener = listener;
	}
}
