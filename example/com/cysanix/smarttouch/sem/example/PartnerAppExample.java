/*
 * Runs a partner app's flow on Robolectric. Two mock applets are put on the emulated USIM, then a
 * component that needs no rights is initialized and queried, then a rights-checked component is
 * initialized and its outcome printed. Each initialize answers through the shared connection,
 * whose callbacks write one line into state. awaitState idles the main looper until that line
 * appears, so each step waits for the previous callback.
 */
package com.cysanix.smarttouch.sem.example;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;
import com.cysanix.smarttouch.sem.stubs.StubServer;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * What a partner app does with SEM, run on Robolectric as the Android host: reads the T-money
 * balance and a transit record without rights, then asks for Info, which the NRMS stand-in
 * refuses since no rights were registered for this app.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppExample {

	/**
	 * One slot written by the connection callbacks and polled by awaitState; null means no answer
	 * has come yet.
	 */
	private final String[] state = new String[1];

	private final SEManagerConnection connection = new SEManagerConnection() {
		public void onServiceConnected(String compId) { state[0] = compId + " connected"; }
		public void onServiceDisconnected(String compId, int nState) { state[0] = compId + " refused, state " + nState; }
		public void onResultAPI(SEMResultData result) { }
		public void onDispatchAPI(SEMDispatchData dispatch) { }
	};

	@Test
	public void run() throws InterruptedException {
		StubServer.start();
		// Selects the test host: request URLs then point at the core-test servers.
		LibraryFeatures.setREAL_SERVER(false);
		Context context = RuntimeEnvironment.getApplication();

		// The USIM: its default applet and a T-money applet with its answers.
		ShadowSecureElementService.addMockApplet(new MockApplet("SIM1", null));
		MockApplet tmoney = new MockApplet("SIM1", BinaryUtil.parseHexString("D4100000030001"));
		tmoney.addApduResponse(BinaryUtil.parseHexString("0000C3509000"));
		tmoney.addApduResponse(BinaryUtil.parseHexString("0101000005DC000186A020261216093000" + "00".repeat(35) + "9000"));
		ShadowSecureElementService.addMockApplet(tmoney);

		TransportationWithoutRight transportation = TransportationWithoutRight.getInstance(context);
		transportation.initialize("EXAMPLE-ST", connection);
		awaitState();
		System.out.println(state[0]);
		System.out.println("T-money balance: " + transportation.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
		System.out.println("transit record 1: " + BinaryUtil.toHexString(transportation.readRecordTrans(1)));

		// Cleared so that awaitState waits for the second component's callback instead of
		// returning at once on the first one's text.
		state[0] = null;
		Info.getInstance(context).initialize("EXAMPLE-ST", connection);
		awaitState();
		System.out.println(state[0]);
		StubServer.stop();
	}

	private void awaitState() throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds in all. Idling the main looper runs
		// callbacks posted to it, such as the ones GlobalRepository.bind posts.
		for (int i = 0; i < 1000 && state[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
