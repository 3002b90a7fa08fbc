/*
 * Runs CreditTest's PPSE reads and main-card set against MoblieCredit. It adds a set the card
 * refuses, and a layout where the first slot is empty and the second slot's read needs a 128-byte
 * retry.
 */
package com.cysanix.smarttouch.sem.std;

import static com.cysanix.smarttouch.sem.std.CreditTest.MASTER;
import static com.cysanix.smarttouch.sem.std.CreditTest.VISA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

import kr.co.cymetor.utils.BinaryUtil;

public class MoblieCreditTest extends ServerTestBase {

	@Test
	public void readsAndSetsCardsOnTheCard() {
		MockApplet ppse = CreditTest.ppse();
		grant(MoblieCredit.COMPONENT_ID);
		MoblieCredit credit = MoblieCredit.getInstance(context);
		new AppConnection().connect(credit, ST_ID);

		assertArrayEquals(new String[] {VISA, MASTER}, credit.getCreditCards());
		assertEquals("00CA010212", BinaryUtil.toHexString(ppse.getAdpuRequests().get(3)));
		assertEquals(MASTER, credit.getMainCard());

		ppse.addApduResponse(BinaryUtil.parseHexString("9000"));
		assertTrue(credit.setMainCard(MASTER));
		// The set command ends with 07 and MASTER's seven AID bytes.
		assertEquals("00DA000007" + MASTER, CreditTest.last(ppse));
		ppse.addApduResponse(BinaryUtil.parseHexString("6A82"));
		// A 6A82 answer to the set command makes setMainCard return false.
		assertFalse(credit.setMainCard(VISA));
	}

	/** Slot 1 emptied, slot 2 answered after a 6C80 (a 128-byte length), slot 3 the main card. */
	@Test
	public void readsCardsFromLaterSlotsAndLongAnswers() {
		// 6C80 asks for 0x80 = 128 bytes, and the next answer has them: 8 zeros, 07, VISA's 7
		// bytes and 112 more zeros. The slot-3 read then gets MASTER's FCI.
		onCard(CreditTest.PPSE, CreditTest.status("020F", "03FF"), "6C80",
				"00".repeat(8) + "07" + VISA + "00".repeat(112) + "9000", CreditTest.fci(MASTER));
		grant(MoblieCredit.COMPONENT_ID);
		MoblieCredit credit = MoblieCredit.getInstance(context);
		new AppConnection().connect(credit, ST_ID);
		assertArrayEquals(new String[] {VISA, MASTER}, credit.getCreditCards());
	}
}
