/*
 * Checks telco user authentication against the stub server. The test registers a resident number
 * whose MDN equals the device's line number, grants the Auth component, and expects a successful
 * STAuthInfo with code 0000.
 */
package com.cysanix.smarttouch.sem.telco;

import static com.cysanix.smarttouch.sem.tools.common.APIResultCode.SUCCESS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AuthTest extends ServerTestBase {

	@Test
	public void authTelcoUser() {
		// The stub server confirms a user only when the request's client_id equals the MDN
		// registered for that jumin, so the two numbers here are identical.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		registry.addTelcoUser("9001011234567", "01012345678");
		grant(Auth.COMPONENT_ID);
		Auth auth = Auth.getInstance(context);
		AppConnection app = new AppConnection().connect(auth, ST_ID);
		auth.authTelcoUser("9001011234567");
		AppConnection.Result r = app.result();
		assertEquals(SUCCESS, r.code);
		STAuthInfo info = (STAuthInfo) r.data;
		assertTrue(info.getAuthResult_msg(), info.isAuthResult());
		assertEquals("0000", info.getAuthResult_code());
		// No assertion follows; this last part only has to finish without throwing.
		auth.finalize(); // a refusal with no listener is dropped
		auth.authTelcoUser("");
		ShadowLooper.idleMainLooper();
	}
}
