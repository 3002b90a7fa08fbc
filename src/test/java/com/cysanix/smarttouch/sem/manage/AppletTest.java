/*
 * Tests the Applet manager's lock and unlock, each run by the stub server as an OTA operation
 * whose tid comes back to the app. Also tests that an applet right past its expire date is refused
 * before any operation is recorded.
 */
package com.cysanix.smarttouch.sem.manage;

import static com.cysanix.smarttouch.sem.tools.common.APIResultCode.*;
import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.stubs.Registry;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AppletTest extends ServerTestBase {
	private static final String AID = "D4100000030001", SD = "A000000151000000";

	@Test
	public void lockAndUnlockOverOta() {
		Registry.Applet applet = card.addApplet(AID, "T-money", "TRANS", true);
		// Answers for the SD applet, consumed in order by the two OTA operations.
		onCard(SD, "9000", "9000");
		grant(Applet.COMPONENT_ID).applet(AID, SD, "29991231");
		Applet mgr = Applet.getInstance(context);
		AppConnection app = new AppConnection().connect(mgr, ST_ID);
		mgr.requestLockApplet(AID, "1.0");
		AppConnection.Result r = app.result();
		assertEquals(SUCCESS, r.code);
		// The first recorded operation belongs to the lock, and its tid is the result's data.
		assertEquals(registry.operations().get(0).tid, r.data);
		assertEquals("LOCKED", applet.lifecycle);
		mgr.requestUnLockApplet(AID, "1.0");
		r = app.result();
		assertEquals(SUCCESS, r.code);
		assertEquals("UNLOCK", registry.operations().get(1).code);
		assertEquals(registry.operations().get(1).tid, r.data);
		// Unlocking returns the registry applet's lifecycle to SELECTABLE.
		assertEquals("SELECTABLE", applet.lifecycle);
	}

	/** An applet right whose expire_date has passed is refused before any OTA operation. */
	@Test
	public void expiredAppletRightRefused() {
		card.addApplet(AID, "T-money", "TRANS", true);
		// 20000101 is in the past, so this applet right counts as expired.
		grant(Applet.COMPONENT_ID).applet(AID, SD, "20000101");
		Applet mgr = Applet.getInstance(context);
		AppConnection app = new AppConnection().connect(mgr, ST_ID);
		mgr.requestLockApplet(AID, "1.0");
		assertEquals(ERROR_AID_PERMISSION_FAIL, app.result().code);
		assertTrue(registry.operations().isEmpty());
		mgr.finalize(); // a refusal with no listener is dropped
		// Both calls use an empty AID; with no listener their refusals go nowhere, and idling just
		// runs them.
		mgr.requestLockApplet("", "1.0");
		mgr.requestUnLockApplet("", "1.0");
		ShadowLooper.idleMainLooper();
	}
}
