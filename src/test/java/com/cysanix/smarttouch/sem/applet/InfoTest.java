/*
 * Tests the Info component against the stub server. Connecting succeeds only for an stId with an
 * unexpired right. Applet queries return the registry applet's fields as typed data. Failing calls
 * report their errors in a fixed order of checks, and each result keeps the type of the call that
 * made it.
 */
package com.cysanix.smarttouch.sem.applet;

import static com.cysanix.smarttouch.sem.tools.common.APIResultCode.*;
import static com.cysanix.smarttouch.sem.tools.common.APITypeCode.*;
import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.stubs.Registry;
import com.cysanix.smarttouch.sem.tools.dao.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class InfoTest extends ServerTestBase {
	private static final String AID = "D4100000030001";

	@Test
	public void connect() {
		grant(Info.COMPONENT_ID);
		// This right is for another stId and expired long ago, so connecting with it must be
		// refused like an stId with no right.
		registry.grant(context.getPackageName(), "ST_OLD").component(Info.COMPONENT_ID, "20000101");
		Info info = Info.getInstance(context);
		assertEquals(List.of(Info.COMPONENT_ID), new AppConnection().connect(info, ST_ID).connected);
		for (String refused : new String[] {"ST_NONE", "ST_OLD"}) {
			AppConnection app = new AppConnection().connect(info, refused);
			// A refusal shows as no connected component plus a negative disconnect state.
			assertTrue(refused, app.connected.isEmpty() && app.disconnected.get(0) < 0);
		}
	}

	@Test
	public void appletQueries() {
		Registry.Applet a = card.addApplet(AID, "T-money", "TRANS", true);
		a.installedVersion = "1.2";
		a.installedCapVersion = "1.2.1";
		a.installableCapVersion = "1.3.0";
		grant(Info.COMPONENT_ID);
		Info info = Info.getInstance(context);
		AppConnection app = new AppConnection().connect(info, ST_ID);
		info.getAppletInfo(AID);
		AppConnection.Result r = app.result();
		assertEquals(SUCCESS, r.code);
		assertEquals("T-money", ((STAppletDetailInfo) r.data).getAppletname());
		info.getAppletLifeCycle(AID);
		assertEquals("SELECTABLE", ((STAppletStatus) app.result().data).getAppletLifeCycle());
		info.getAppletVersion(AID);
		assertEquals("1.2", app.result().data);
		info.getAppletCapVersion(AID);
		r = app.result();
		assertEquals("1.2.1", ((STAppletCapVersion) r.data).getInstalledAppletCapVersion());
		assertEquals("1.3.0", ((STAppletCapVersion) r.data).getInstallableAppletCapVersion());
	}

	/** Order of the checks: parameter, stId, state...; a USP result_code other than 0000. */
	@Test
	public void preconditionOrderAndUspError() {
		grant(Info.COMPONENT_ID);
		Info info = Info.getInstance(context);
		AppConnection app = new AppConnection().connect(info, ST_ID);
		info.getAppletInfo("");
		assertEquals(ERROR_INVALID_PARAM, app.result().code);
		// The registry holds no applet with this AID, so the server answers with a non-zero
		// result_code. The app gets that code as the message and no data.
		info.getAppletVersion("A0000000009999");
		AppConnection.Result r = app.result();
		assertEquals(ERROR_USP_INTERACTION_FAIL, r.code);
		assertEquals("1002", r.message);
		assertNull(r.data);

		app = new AppConnection().connect(info, "ST_NONE");
		// Even under a refused stId, an empty AID still yields the parameter error, so the
		// parameter is checked before the stId.
		info.getAppletInfo("");
		assertEquals(ERROR_INVALID_PARAM, app.result().code);
		info.getAppletLifeCycle(AID);
		// With a valid AID, the refused stId surfaces as a component-state error.
		assertEquals(ERROR_INVALID_COMPONENT_STATE, app.result().code);

		// two failures posted before either arrives keep their own type; with no listener, none
		AppConnection last = app;
		info.getAppletInfo("");
		info.getAppletVersion("");
		// last exists because app was reassigned above and the lambda needs an effectively final
		// local. Both calls are made before any idle, and their results land at indices 2 and 3,
		// after the two earlier ones.
		AppConnection.await(() -> last.results.size() == 4);
		assertEquals(APPLET_INFO_GET_APPLET_INFO, last.results.get(2).type);
		assertEquals(APPLET_INFO_GET_APPLET_VERSION, last.results.get(3).type);
		// After finalize, the refusal has no listener; the test only needs the idle that runs it
		// to finish without an exception.
		info.finalize();
		info.getAppletInfo("");
		ShadowLooper.idleMainLooper();
	}
}
