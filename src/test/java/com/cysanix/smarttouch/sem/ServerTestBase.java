package com.cysanix.smarttouch.sem;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.stubs.Registry;
import com.cysanix.smarttouch.sem.stubs.StubServer;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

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

	@Before
	public void startServer() {
		LibraryFeatures.setREAL_SERVER(false);
		registry = StubServer.start().registry();
		context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(ICCID);
		ShadowSecureElementService.addMockApplet(new MockApplet("SIM1", null));
		card = registry.addCard(ICCID);
	}

	@After
	public void stopServer() {
		ShadowSecureElementService.reset();
		registry.clear();
		StubServer.stop();
		LibraryFeatures.setREAL_SERVER(true);
	}

	/** Rights for this app's package and ST_ID, with an expire date far ahead. */
	protected Registry.Rights grant(String compId) {
		return registry.grant(context.getPackageName(), ST_ID).component(compId, "29991231");
	}

	/** An applet on the card stand-in, answering in turn with the given hex answers. */
	protected static MockApplet onCard(String aid, String... answers) {
		MockApplet applet = new MockApplet("SIM1", aid == null ? null : BinaryUtil.parseHexString(aid));
		for (String answer : answers) applet.addApduResponse(BinaryUtil.parseHexString(answer));
		ShadowSecureElementService.addMockApplet(applet);
		return applet;
	}
}
