/*
 * Robolectric tests that drive TransportationWithoutRight against mock secure-element applets.
 * Each test queues raw APDU answers on a MockApplet, connects through the SEManagerConnection
 * listener, then checks both the returned values and the exact commands each applet received.
 * Binding completes only when the main looper is idled, so card calls are expected to work only
 * after connect() or an explicit idleMainLooper. The listener keeps its last callback in heard,
 * which lets tests check refusals and disconnections by their state codes.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static kr.co.cymetor.utils.BinaryUtil.parseHexString;
import static kr.co.cymetor.utils.BinaryUtil.toHexString;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransportationWithoutRightTest {
	private static final int TMONEY = TransportationWithoutRight.TYPE_OF_TMONEY;
	private final Context context = RuntimeEnvironment.getApplication();
	private final MockApplet tmoney = new MockApplet("SIM1", parseHexString("D4100000030001"));
	private final MockApplet cashbee = new MockApplet("SIM1", parseHexString("D4100000140001"));
	private final TransportationWithoutRight twr = TransportationWithoutRight.getInstance(context);
	/** what the app heard: 1 connected, else the state of onServiceDisconnected */
	private int heard;
	/**
	 * Listener passed to initialize. The disconnect callback also asserts the component id, so a
	 * disconnect reported under any other id fails the test that caused it.
	 */
	private final SEManagerConnection app = new SEManagerConnection() {
		public void onServiceConnected(String compId) { heard = 1; }
		public void onServiceDisconnected(String compId, int state) { assertEquals("STD_TWR", compId); heard = state; }
		public void onResultAPI(SEMResultData result) {}
		public void onDispatchAPI(SEMDispatchData dispatch) {}
	};

	@Before
	public void card() {
		ShadowSecureElementService.addMockApplet(tmoney);
		ShadowSecureElementService.addMockApplet(cashbee);
		ShadowSecureElementService.addMockApplet(new MockApplet("SIM1", null));
	}

	@After
	public void reset() {
		ShadowSecureElementService.reset();
	}

	/**
	 * Idling the main looper runs the posted bind. heard becomes 1 only through
	 * onServiceConnected, which the assertion requires before any card call.
	 */
	private void connect() {
		twr.initialize("ST1", app);
		ShadowLooper.idleMainLooper();
		assertEquals(1, heard);
	}

	@Test
	public void readsBalancesAndRecords() {
		// The record bodies are 52 and 26 bytes, each followed by the 9000 success status word.
		// Those sizes must match the Le bytes 0x34 and 0x1A expected in the commands below.
		String trans = "11".repeat(52) + "9000", purse = "22".repeat(26) + "9000";
		// Answers are consumed in order. The first gives a balance of 0x00002710 = 10000, the next
		// pair serves readRecordTrans and readRecordPurse, and the last pair serves
		// readRecordTransPurse.
		for (String answer : new String[]{"000027109000", trans, purse, trans, purse}) tmoney.addApduResponse(parseHexString(answer));
		// 0x000003E8 = 1000, read back through TYPE_OF_CACHBEE.
		cashbee.addApduResponse(parseHexString("000003E89000"));
		connect();
		assertEquals(10000, twr.getBalance(TMONEY));
		assertEquals(1000, twr.getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
		assertEquals(trans, toHexString(twr.readRecordTrans(3)));
		assertEquals(purse, toHexString(twr.readRecordPurse(3)));
		// The combined result prefixes each answer with its P2 byte and its length including the
		// status word: 1C then 0x36 = 52 + 2, and 24 then 0x1C = 26 + 2.
		assertEquals("1C36" + trans + "241C" + purse, toHexString(twr.readRecordTransPurse(3)));
		// READ RECORD (INS B2) asks for record 3, with P2 0x1C and 0x24 naming short files 3 and 4
		// under ISO 7816-4. Exactly these five commands are expected, and cashbee receives only
		// the first.
		assertEquals(Arrays.asList("904C000004", "00B2031C34", "00B203241A", "00B2031C34", "00B203241A"),
				tmoney.getAdpuRequests().stream().map(a -> toHexString(a)).toList());
		assertEquals("904C000004", toHexString(cashbee.getAdpuRequests().get(0)));
		// 6A83 is the ISO 7816-4 status for a missing record; each read consumes one answer and
		// must yield null.
		tmoney.addApduResponse(parseHexString("6A83"));
		tmoney.addApduResponse(parseHexString("6A83"));
		assertNull(twr.readRecordTrans(9));
		assertNull(twr.readRecordPurse(9));
		// A 6A82 (not found) answer to selection must make the whole combined read return null.
		tmoney.setSelectResponse(parseHexString("6A82"));
		assertNull(twr.readRecordTransPurse(3));
	}

	@Test
	public void defaultSubscriptionChangeDropsComponent() {
		SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
		shadowOf(sm).setActiveSubscriptionInfoList(Arrays.asList(
				SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));
		org.robolectric.shadows.ShadowSubscriptionManager.setDefaultSubscriptionId(1);
		tmoney.addApduResponse(parseHexString("000027109000"));
		connect();
		changeDefaultSubscription(1); // the same id keeps the component
		assertEquals(1, heard);
		assertEquals(50, twr.getState());
		// Moving the default to the other subscription must disconnect the component: the listener
		// hears -88, getState reports -88, and balance reads are refused with -1.
		changeDefaultSubscription(2);
		assertEquals(-88, heard);
		assertEquals(-88, twr.getState());
		assertEquals(-1, twr.getBalance(TMONEY));
	}

	private void changeDefaultSubscription(int id) {
		// Idling the main looper delivers the broadcast to the component before the caller
		// asserts.
		context.sendBroadcast(new Intent("android.telephony.action.DEFAULT_SUBSCRIPTION_CHANGED")
				.putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", id));
		ShadowLooper.idleMainLooper();
	}

	/** The precondition checks of initialize and getBalance, each mapping to its result. */
	@Test
	public void preconditionsRefuse() {
		tmoney.addApduResponse(parseHexString("000027109000"));
		// A null stId is expected to be refused at once with -2 reported to the listener, and an
		// empty one with -99. Neither leaves the component able to read a balance.
		twr.initialize(null, app);
		assertEquals(-2, heard);
		assertEquals(-1, twr.getBalance(TMONEY));
		twr.initialize("", app);
		assertEquals(-99, heard);
		assertEquals(-1, twr.getBalance(TMONEY));
		twr.initialize("ST1", app); // not bound until the main looper runs
		assertEquals(-1, twr.getBalance(TMONEY));
		ShadowLooper.idleMainLooper();
		// Once bound, an unknown card type (99) still gives -1. The last check shows that none of
		// these refusals sent an APDU to tmoney.
		assertEquals(-1, twr.getBalance(99));
		assertTrue(tmoney.getAdpuRequests().isEmpty());
	}

	@Test
	public void busyWorkerPoolRefusesCard() throws Exception {
		tmoney.addApduResponse(parseHexString("000027109000"));
		connect();
		CountDownLatch release = new CountDownLatch(1);
		WorkerPoolExecutor pool = WorkerPoolExecutor.getInstance();
		// Occupies the shared pool with a worker that blocks for up to 10 seconds on the latch, so
		// isWorking stays true.
		pool.execute(new AbstractWorker(context, "ST1", null, null, "TEST", null) {
			public void run() {
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
		});
		try {
			assertTrue(pool.isWorking());
			assertEquals(-1, twr.getBalance(TMONEY));
			assertTrue(tmoney.getAdpuRequests().isEmpty());
		} finally {
			// Releasing in finally ends the blocked worker even when an assertion fails, so later
			// steps do not meet a busy pool.
			release.countDown();
		}
		// Polls for up to 200 × 10 ms = 2 s until the pool is idle. The balance answer queued
		// earlier is still unused, so the read then returns 10000.
		for (int i = 0; i < 200 && pool.isWorking(); i++) Thread.sleep(10);
		assertEquals(10000, twr.getBalance(TMONEY));
	}
}
