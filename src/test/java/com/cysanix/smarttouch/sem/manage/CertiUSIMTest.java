/*
 * Tests CertiUSIM reading the ICCID and IMSI from the card's files. It also checks that while a
 * pool worker holds the smartcard connection, these reads fall back (the phone's ICCID, no IMSI)
 * and a lock request made meanwhile still succeeds, without closing the worker's channel.
 */
package com.cysanix.smarttouch.sem.manage;

import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.cymetor.utils.BinaryUtil;

public class CertiUSIMTest extends ServerTestBase {
	private static final String AID = "D4100000030001", SD = "A000000151000000";

	/** ICCID from EF 2FE2 (not the phone's), IMSI from EF 6F07. */
	@Test
	public void iccidAndImsiFromCard() {
		// Answers are consumed in call order, first by getIccid and then by getImsi. The asserted
		// ICCID is the read data 98 28 50 11 22 33 44 55 66 77 with the two digits of each byte
		// swapped.
		queue(sim, "9000", "982850112233445566779000", "9000", "9000", "0849055021436587099000");
		grant(CertiUSIM.COMPONENT_ID);
		CertiUSIM certi = CertiUSIM.getInstance(context);
		new AppConnection().connect(certi, ST_ID);
		// The ICCID is read into a variable first because the answer queue fixes the call order,
		// while the asserts check the IMSI first.
		String iccid = certi.getIccid();
		assertEquals("450051234567890", certi.getImsi());
		assertEquals("89820511223344556677", iccid);
	}

	/** Reads and requests made while a worker holds the card leave the worker's channel open. */
	@Test
	public void workerKeepsTheCardWhileOthersAsk() throws Exception {
		// The only answer queued on the default applet, meant for the worker's read; if the other
		// calls used it, the final assert would fail.
		queue(sim, "1234569000");
		card.addApplet(AID, "T-money", "TRANS", true);
		onCard(SD, "9000");
		grant(CertiUSIM.COMPONENT_ID);
		grant(Applet.COMPONENT_ID).applet(AID, SD, "29991231");
		CertiUSIM certi = CertiUSIM.getInstance(context);
		new AppConnection().connect(certi, ST_ID);
		Applet mgr = Applet.getInstance(context);
		AppConnection app = new AppConnection().connect(mgr, ST_ID);
		AbstractSmartcard smartcard = GlobalRepository.getInstance(context).getISmartcard();
		// connected tells the test the worker holds the card, and release lets the worker go on to
		// its transmit.
		CountDownLatch connected = new CountDownLatch(1), release = new CountDownLatch(1);
		// One-element holder, because the anonymous class can capture only effectively final
		// locals.
		byte[][] answer = new byte[1][];
		WorkerPoolExecutor.getInstance().execute(new AbstractWorker(context, ST_ID, null, null, "TEST", null) {
			public void run() {
				smartcard.connect();
				connected.countDown();
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				answer[0] = smartcard.transmit(BinaryUtil.parseHexString("00B0000003"));
			}
		});
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		// While the worker holds the card, no IMSI is read and the ICCID is the one the phone
		// reports, set in the base class.
		assertNull(certi.getImsi());
		assertEquals(ICCID, certi.getIccid());
		mgr.requestLockApplet(AID, "1.0");
		release.countDown();
		// The lock succeeds and the worker's read still gets its queued answer, so its channel
		// stayed open throughout.
		assertEquals(APIResultCode.SUCCESS, app.result().code);
		assertEquals("1234569000", BinaryUtil.toHexString(answer[0]));
	}
}
