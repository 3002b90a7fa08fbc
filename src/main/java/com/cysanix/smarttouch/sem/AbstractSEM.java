package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Base of every component. A component is connected in state 50; initialize asks the repository
 * to bind it, and the app hears the outcome through its SEManagerConnection.
 */
public abstract class AbstractSEM {

	protected Context m_oContext = null;
	protected String m_strStId = null;
	protected SEManagerConnection m_onSEManagerConnection = null;
	protected GlobalRepository m_oGlobalRepository = null;
	protected AbstractSmartcard m_oSmartcard = null;
	protected Handler m_oHandler = null;

	private final String m_strCompId;
	private String m_strCardIccid = null;
	private volatile int m_nState = 0;

	public AbstractSEM(Context context, String compId) {
		m_oContext = context;
		m_strCompId = compId;
		m_oHandler = new Handler(Looper.getMainLooper());
	}

	public String getCompID() {
		return m_strCompId;
	}

	public int getState() {
		return m_nState;
	}

	public void setState(int state) {
		m_nState = state;
	}

	/**
	 * A null stId ends in state -2 and an empty one in -99, and the app is told at once.
	 * Otherwise the repository checks the app's rights and answers through the connection.
	 */
	public void initialize(String stId, SEManagerConnection connection) {
		LOG.info(">> initialize()");
		LOG.info("++ stId : [%s]", stId);
		int nState = 0;
		this.setState(nState);
		try {
			LOG.setReleaseMode(LibraryFeatures.isRELEASE());
			if (stId == null || stId.length() < 1) {
				throw new IllegalArgumentException("***** stId is invalid !!");
			}
			m_strStId = stId;
			m_onSEManagerConnection = connection;
			if (m_oGlobalRepository == null) m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			m_oGlobalRepository.requestBind(this, m_strStId, connection);
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			nState = (stId == null) ? -2 : -99;
			this.setState(nState);
			connection.onServiceDisconnected(this.getCompID(), nState);
		} catch (Exception e) {
			LOG.error(e);
			nState = -99;
			this.setState(nState);
			connection.onServiceDisconnected(this.getCompID(), nState);
		}
	}

	/** Leaves the component in the given state and tells the app. */
	public void finalizeState(int state) {
		LOG.info(">> finalizeState() : [%s]", state);
		setState(state);
		if (m_onSEManagerConnection != null) {
			m_onSEManagerConnection.onServiceDisconnected(getCompID(), state);
		}
	}

	/** Disconnects the component; it needs initialize again before use. */
	public void finalize() {
		LOG.info(">> finalize() : [%s]", m_strCompId);
		setState(0);
		m_strStId = null;
		m_onSEManagerConnection = null;
	}

	/**
	 * The ICCID sent with requests: the card's own, else (while a worker holds the card) the one
	 * last read from it, else the one the phone reports.
	 */
	protected String generateIccid() {
		String iccid = null;
		if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) {
			try {
				if (m_oSmartcard.connect() > 0) iccid = m_strCardIccid = m_oSmartcard.getICCID();
			} catch (Exception e) {
				LOG.error(e);
			} finally {
				m_oSmartcard.disconnect();
			}
		}
		if (Util.isEmpty(iccid)) iccid = m_strCardIccid;
		if (Util.isEmpty(iccid) && m_oGlobalRepository != null) {
			iccid = m_oGlobalRepository.availableIccid();
		}
		return iccid;
	}
}
