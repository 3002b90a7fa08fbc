/*
 * Tests Perso: reading the first-perso status from the registry, posting the second-perso result,
 * and issuing and deleting an applet as OTA operations whose transaction ids reach the app,
 * including a failing OTA run. Before each test, connectPerso registers an uninstalled applet with
 * version 2.0 installable and grants the component together with an applet right naming SD.
 */
package com.cysanix.smarttouch.sem.applet;

import static com.cysanix.smarttouch.sem.tools.common.APIResultCode.*;
import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.stubs.Registry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PersoTest extends ServerTestBase {
	private static final String AID = "D4100000140001", SD = "A000000151000000";
	private Registry.Applet applet;
	private Perso perso;
	private AppConnection app;

	@Before
	public void connectPerso() {
		applet = card.addApplet(AID, "Pay", "CREDIT", false);
		applet.installableVersion = "2.0";
		grant(Perso.COMPONENT_ID).applet(AID, SD, "29991231");
		perso = Perso.getInstance(context);
		app = new AppConnection().connect(perso, ST_ID);
	}

	@Test
	public void persoStatus() {
		applet.persoStatus = "FIRST_PERSO_DONE";
		perso.getFirstPersoStatus(AID);
		AppConnection.Result r = app.result();
		assertEquals(SUCCESS, r.code);
		assertEquals("FIRST_PERSO_DONE", r.data);
		perso.postSecondPersoResult(AID);
		// Posting the second result changes both the reported status and the registry's stored
		// status.
		assertEquals("SECOND_PERSO_DONE", app.result().data);
		assertEquals("SECOND_PERSO_DONE", applet.persoStatus);
	}

	@Test
	public void issueAndDeleteOverOta() {
		// Answers for the SD applet, consumed in order by the OTA operations below.
		onCard(SD, "9000", "9000");
		perso.requestIssueApplet(AID, "2.0");
		assertOperation(app.result(), "INSTALL");
		assertTrue(applet.installed);
		assertEquals("2.0", applet.installedVersion);
		perso.requestDeleteApplet(AID, "2.0");
		assertOperation(app.result(), "DELETE");
		assertFalse(applet.installed);
	}

	private void assertOperation(AppConnection.Result r, String code) {
		assertEquals(SUCCESS, r.code);
		// The newest registry operation is the one just run, and its tid is what the app receives
		// as data.
		Registry.Operation op = registry.operations().get(registry.operations().size() - 1);
		assertEquals(code, op.code);
		assertTrue(op.ok);
		assertEquals(op.tid, r.data);
	}

	@Test
	public void otaFailureKeepsTid() {
		// A 6A80 answer makes the OTA run fail; the app still receives the operation's tid, and
		// the applet stays uninstalled.
		onCard(SD, "6A80");
		perso.requestIssueApplet(AID, "2.0");
		AppConnection.Result r = app.result();
		assertEquals(ERROR_OTA_INTERACTION_FAIL, r.code);
		Registry.Operation op = registry.operations().get(0);
		assertFalse(op.ok);
		assertEquals(op.tid, r.data);
		assertFalse(applet.installed);
		perso.finalize(); // a refusal with no listener is dropped
		// The empty AID is refused, but with no listener nothing arrives; the idle only has to
		// complete.
		perso.requestIssueApplet("", "2.0");
		ShadowLooper.idleMainLooper();
	}
}
