package com.cysanix.smarttouch.sem;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.stubs.Registry;
import com.cysanix.smarttouch.sem.stubs.StubServer;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;

import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.manage.Applet;
import com.cysanix.smarttouch.sem.manage.CertiUSIM;
import com.cysanix.smarttouch.sem.manage.USIM;
import com.cysanix.smarttouch.sem.std.Credit;
import com.cysanix.smarttouch.sem.std.MoblieCredit;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;
import com.cysanix.smarttouch.sem.telco.Auth;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * The servers' stand-in on the test hosts, a card whose ICCID the phone reports, and the app's
 * package; rights are granted only by each test's own call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static final String ICCID = "8982050000000000001";
	protected static final String ST_ID = "ST1";

	protected Registry registry;
	protected Context context;
	protected Registry.Card card;
	/** The card's default applet, which connect() opens. */
	protected MockApplet sim;

	@Before
	public void startServer() throws IllegalAccessException {
		resetSingletons();
		LibraryFeatures.setREAL_SERVER(false);
		registry = StubServer.start().registry();
		context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(ICCID);
		sim = onCard(null);
		card = registry.addCard(ICCID);
	}

	@After
	public void stopServer() {
		ShadowSecureElementService.reset();
		registry.clear();
		StubServer.stop();
		LibraryFeatures.setREAL_SERVER(true);
	}

	/**
	 * Robolectric gives each test a new application, while the library's singletons keep the
	 * context they were made with: drop them so this test's getInstance(context) makes them anew.
	 */
	private static void resetSingletons() throws IllegalAccessException {
		Class<?>[] singletons = {GlobalRepository.class, USPManager.class, OTAManager.class, Info.class, Perso.class,
				SEIO.class, Applet.class, USIM.class, CertiUSIM.class, Credit.class, MoblieCredit.class,
				Transportation.class, TransportationWithoutRight.class, Auth.class};
		for (Class<?> singleton : singletons) {
			for (Field field : singleton.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Rights for this app's package and ST_ID, with an expire date far ahead. */
	protected Registry.Rights grant(String compId) {
		return registry.grant(context.getPackageName(), ST_ID).component(compId, "29991231");
	}

	/** An applet on the card stand-in, answering in turn with the given hex answers. */
	protected static MockApplet onCard(String aid, String... answers) {
		MockApplet applet = new MockApplet("SIM1", aid == null ? null : BinaryUtil.parseHexString(aid));
		queue(applet, answers);
		ShadowSecureElementService.addMockApplet(applet);
		return applet;
	}

	protected static void queue(MockApplet applet, String... answers) {
		for (String answer : answers) applet.addApduResponse(BinaryUtil.parseHexString(answer));
	}
}
