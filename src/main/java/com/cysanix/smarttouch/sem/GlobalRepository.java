/*
 * Holds one per-process store shared by all components: the OMAPI SEService, the card of the
 * chosen SIM reader and the rights NRMS last granted to the app package. requestBind fetches those
 * rights on its own thread and checks the component's id. bind then hands over the card and posts
 * the state change and the app callback to the component's main-looper handler. The permission
 * checks read whichever rights the latest requestBind stored, so a failed or refused bind leaves
 * none and every check throws.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.se.omapi.SEService;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.USPSubscriptionManager;
import com.cysanix.smarttouch.sem.tools.dao.NRMSApplets;
import com.cysanix.smarttouch.sem.tools.dao.NRMSComponents;
import com.cysanix.smarttouch.sem.tools.dao.NRMSCredits;
import com.cysanix.smarttouch.sem.tools.dao.NRMSTcses;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.nrms.HeaderOfNrms;
import com.cysanix.smarttouch.sem.tools.dao.protocol.nrms.IPackageAllRight;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.HeaderOfUsp;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.USPAgent;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.OmapiSmartcard;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cymetor.utils.LOG;

/**
 * What all components share: the app's rights as NRMS granted them, the card and the phone's
 * facts. Binding a component checks its rights and hands it the card.
 */
public class GlobalRepository {

	private static GlobalRepository instance = null;

	private final Context m_oContext;
	private final Gson gson = new Gson();
	/**
	 * Stays null when the constructor's SEService creation throws; getISmartcard then returns
	 * null.
	 */
	private SEService m_oSEService = null;
	private AbstractSmartcard m_oSmartcard = null;
	private String m_strReaderName = null;
	/**
	 * Written on the bind thread and read by permission checks on other threads; null grants
	 * nothing.
	 */
	private volatile IPackageAllRight.BodyOfResponse m_oRights = null;

	private GlobalRepository(Context context) {
		m_oContext = context;
		try {
			// Runnable::run delivers onConnected directly on whatever thread the service calls
			// back on.
			m_oSEService = new SEService(context, Runnable::run, new SEService.OnConnectedListener() {
				@Override
				public void onConnected() {
					LOG.info("++ SEService connected");
				}
			});
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Synchronized so that racing first calls build one instance; only the first caller's context
	 * is ever kept.
	 */
	public static synchronized GlobalRepository getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalRepository(context);
		}
		return instance;
	}

	/**
	 * Asks NRMS for the app package's rights with the stId and keeps them. The component is bound
	 * (state 50) when its own id is among them; otherwise it is left at -1.
	 */
	public void requestBind(final AbstractSEM sem, final String stId, final SEManagerConnection connection) {
		// The NRMS request goes over the network, which Android does not allow on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int state = 50;
				try {
					// Cleared first, so a failed request cannot leave rights from an earlier bind
					// in place.
					m_oRights = null;
					m_oRights = requestPackageAllRight(stId);
					checkPermissionComponents(sem.getCompID());
				} catch (Exception e) {
					LOG.error(e);
					// Any failure ends in -1, whether a refusal, a network error or a component
					// missing from the rights.
					state = -1;
				}
				bind(sem, connection, state);
			}
		}, "SEM-bind").start();
	}

	/** Binds the component without asking NRMS. */
	public void requestBindWithoutRight(AbstractSEM sem, String stId, SEManagerConnection connection) {
		bind(sem, connection, 50);
	}

	private void bind(final AbstractSEM sem, final SEManagerConnection connection, final int state) {
		// The card is looked up on the calling thread before posting; on failure the component
		// keeps whatever card it had.
		if (state == 50) sem.m_oSmartcard = getISmartcard();
		// State and callback are applied together on the main looper, so by the time the app hears
		// onServiceConnected, getState already returns 50.
		sem.m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				sem.setState(state);
				if (state == 50) {
					connection.onServiceConnected(sem.getCompID());
				} else {
					connection.onServiceDisconnected(sem.getCompID(), state);
				}
			}
		});
	}

	private IPackageAllRight.BodyOfResponse requestPackageAllRight(String stId) throws Exception {
		String pkgName = m_oContext.getPackageName();
		HeaderOfUsp client = new HeaderOfUsp(m_oContext, pkgName, null);
		HeaderOfNrms header = new HeaderOfNrms();
		header.setClientType(client.getClientType());
		header.setClientId(client.getClientId());
		IPackageAllRight.Request request = new IPackageAllRight.Request(header, new IPackageAllRight.BodyOfRequest(pkgName, stId));
		USPAgent agent = new USPAgent(header.getClientType(), header.getClientId(), pkgName, "NRMS", stId);
		IPackageAllRight.Response response = gson.fromJson(
				USPManager.post(request.generateUrl(), gson.toJson(request), agent, null), IPackageAllRight.Response.class);
		// A missing header or a result code other than RESULT_OK becomes an exception, which
		// requestBind turns into state -1.
		if (response.getHeader() == null || !USPManager.RESULT_OK.equals(response.getHeader().getResultCode())) {
			throw new STIllegarCompPermissionException("***** NRMS refused : " + (response.getHeader() == null ? null : response.getHeader().getResultMsg()));
		}
		return response.getBody();
	}

	public USPSubscriptionManager uspSubsManagerInitialize(Context context) {
		return new USPSubscriptionManager(context);
	}

	/** The card in the reader of the chosen SIM slot, or null when there is no such reader. */
	public synchronized AbstractSmartcard getISmartcard() {
		try {
			// SEService connects asynchronously, so asking for a card before onConnected yields
			// null.
			if (m_oSEService == null || !m_oSEService.isConnected()) return null;
			String readerName = "SIM1";
			int subscriptionId = LibraryFeatures.getSemSubscriptionId();
			if (subscriptionId >= 0) {
				// Slot indices start at 0, so a subscription in slot 0 maps to reader SIM1.
				readerName = "SIM" + (SubscriptionManager.getSlotIndex(subscriptionId) + 1);
			}
			// The cached card is reused unless the reader name has changed since it was built.
			if (m_oSmartcard == null || !readerName.equals(m_strReaderName)) {
				m_oSmartcard = null;
				// Only a reader with exactly this name and a card present gives a card; with no
				// such reader the cache stays null.
				for (android.se.omapi.Reader reader : m_oSEService.getReaders()) {
					if (reader.getName().equals(readerName) && reader.isSecureElementPresent()) {
						m_oSmartcard = new OmapiSmartcard(m_oSEService, readerName);
						m_strReaderName = readerName;
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e);
			m_oSmartcard = null;
		}
		return m_oSmartcard;
	}

	/** The SIM serial number the phone reports, or null without the permission. */
	public String availableIccid() {
		try {
			TelephonyManager tm = (TelephonyManager) m_oContext.getSystemService(Context.TELEPHONY_SERVICE);
			int subscriptionId = LibraryFeatures.getSemSubscriptionId();
			if (subscriptionId >= 0) tm = tm.createForSubscriptionId(subscriptionId);
			// Without the phone-state permission this throws SecurityException, which the catch
			// turns into null.
			return tm.getSimSerialNumber();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	public SEMAppInfo getAppInfo(String compId) {
		return new SEMAppInfo(m_oContext.getPackageName(), compId);
	}

	public void checkPermissionComponents(String compId) throws STIllegarCompPermissionException {
		IPackageAllRight.BodyOfResponse rights = m_oRights;
		if (rights != null && rights.getComponents() != null) {
			for (NRMSComponents component : rights.getComponents()) {
				// Any one listed entry with this id and an unexpired date grants the component.
				if (compId.equals(component.getCompId()) && !isExpired(component.getExpireDate())) return;
			}
		}
		throw new STIllegarCompPermissionException("***** component permission fail : " + compId);
	}

	public void checkPermissionApplets(String aid) throws STIllegarAidPermissionException {
		IPackageAllRight.BodyOfResponse rights = m_oRights;
		if (rights != null && aid != null) {
			if (rights.getApplets() != null) {
				for (NRMSApplets applet : rights.getApplets()) {
					// An AID passes when it matches, ignoring case, an unexpired applet's instance
					// AID, or a credit's or tcs entry's security-domain AID.
					if (aid.equalsIgnoreCase(applet.getInstAid()) && !isExpired(applet.getExpireDate())) return;
				}
			}
			if (rights.getCredits() != null) {
				for (NRMSCredits credit : rights.getCredits()) {
					if (aid.equalsIgnoreCase(credit.getSdAid()) && !isExpired(credit.getExpireDate())) return;
				}
			}
			if (rights.getTcses() != null) {
				for (NRMSTcses tcs : rights.getTcses()) {
					if (aid.equalsIgnoreCase(tcs.getSdAid()) && !isExpired(tcs.getExpireDate())) return;
				}
			}
		}
		throw new STIllegarAidPermissionException("***** aid permission fail : " + aid);
	}

	/** expire_date is yyyyMMdd (more digits may follow); a right without one is not granted. */
	private static boolean isExpired(String expireDate) {
		if (expireDate == null) return true;
		// Separators are stripped, and the first eight digits are compared with today's as
		// strings. For equal-length digit strings that order is date order. A right expiring today
		// still counts, since only a smaller value is expired.
		String digits = expireDate.replaceAll("[^0-9]", "");
		if (digits.length() < 8) return true;
		// Locale.US keeps the formatted digits ASCII, so they compare correctly with the stripped
		// ones.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return digits.substring(0, 8).compareTo(today) < 0;
	}
}
