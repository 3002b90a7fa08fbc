/*
 * Tests Credit against a PPSE applet on the card. It covers reading the registered card AIDs slot
 * by slot (including a slot read retried after a 6C answer), reading and setting the main card,
 * and checking for a free slot. It also covers server jobs run as OTA operations and the credit
 * card list. ppse, status, fci and last are shared with MoblieCreditTest.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.stubs.Registry;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

public class CreditTest extends ServerTestBase {
	static final String PPSE = "325041592E5359532E4444463031", SD = "A000000151000000";
	static final String VISA = "A0000000031010", MASTER = "A0000000041010";

	/** GET DATA of the payment system: (slot, status) pairs for 10 slots, then 9000. */
	static String status(String... pairs) {
		// Pads with ten empty pairs and cuts to 40 hex digits (20 bytes). Example: status("01FF",
		// "020F") gives 01FF020F, then 32 zeros, then 9000.
		return (String.join("", pairs) + "0000".repeat(10)).substring(0, 40) + "9000";
	}

	/** A slot read answered at once with an FCI template: the AID length at 8, the AID at 9. */
	static String fci(String aid) {
		// fci(VISA) is A5, seven zero bytes, 07, the seven AID bytes, then 9000: 16 data bytes.
		return "A5" + "00".repeat(7) + "07" + aid + "9000";
	}

	/**
	 * The PPSE of a card with VISA in slot 1 (main) read at once and MASTER in slot 2 read after a
	 * 6C12; its SELECT answer carries the title's main card MASTER (length at 26, AID at 27).
	 */
	static MockApplet ppse() {
		// The 6C12 asks for the slot read again with length 0x12 = 18. The answer after it has
		// exactly 18 data bytes: 8 zeros, the length byte, 7 AID bytes and 2 more zeros.
		MockApplet ppse = onCard(PPSE, status("01FF", "020F"), fci(VISA), "6C12", "00".repeat(8) + "07" + MASTER + "0000" + "9000");
		ppse.setSelectResponse(BinaryUtil.parseHexString("00".repeat(26) + "07" + MASTER + "9000"));
		return ppse;
	}

	/**
	 * Hex of the latest APDU the applet received, used to check the command a setter sent.
	 */
	static String last(MockApplet applet) {
		List<byte[]> requests = applet.getAdpuRequests();
		return BinaryUtil.toHexString(requests.get(requests.size() - 1));
	}

	@Test
	public void readsAndSetsCardsOnTheCard() {
		MockApplet ppse = ppse();
		grant(Credit.COMPONENT_ID);
		Credit credit = Credit.getInstance(context);
		new AppConnection().connect(credit, ST_ID);

		assertArrayEquals(new String[] {VISA, MASTER}, credit.getCreditCards());
		// Requests 0 to 3 match the four queued answers in order; the fourth is the retried read,
		// ending in that 12.
		assertEquals("00CA010212", BinaryUtil.toHexString(ppse.getAdpuRequests().get(3)));
		assertEquals(MASTER, credit.getMainCard());

		// Answer for the set command below, whose APDU ends with 07 and VISA's AID.
		ppse.addApduResponse(BinaryUtil.parseHexString("9000"));
		assertTrue(credit.setMainCard(VISA));
		assertEquals("00DA000007" + VISA, last(ppse));

		// ten registered cards fill the payment system; one leaves room
		ppse.addApduResponse(BinaryUtil.parseHexString(status("010F", "020F", "030F", "040F", "050F", "060F", "070F", "080F", "090F", "0AFF")));
		for (int i = 0; i < 10; i++) ppse.addApduResponse(BinaryUtil.parseHexString(fci(VISA)));
		// All ten pairs are filled and each slot is read back through one queued FCI, giving
		// false. The next status has a single pair, leaving room and giving true.
		assertFalse(credit.isAvailableRecord());
		ppse.addApduResponse(BinaryUtil.parseHexString(status("01FF")));
		ppse.addApduResponse(BinaryUtil.parseHexString(fci(VISA)));
		assertTrue(credit.isAvailableRecord());
	}

	@Test
	public void serverJobs() {
		Registry.Applet visa = card.addApplet(VISA, "Visa", "CREDIT", false);
		card.addApplet(MASTER, "Master", "CREDIT", true);
		card.addApplet("D4100000030001", "T-money", "TRANS", true);
		// Answers for the SD applet, consumed in order by the OTA jobs below.
		onCard(SD, "9000", "9000", "9000");
		grant(Credit.COMPONENT_ID);
		Credit credit = Credit.getInstance(context);
		AppConnection app = new AppConnection().connect(credit, ST_ID);

		credit.requestIssueMCard(VISA, "1.0");
		assertOta(app.result(), APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, "INSTALL");
		assertTrue(visa.installed);
		assertEquals("1.0", visa.installedVersion);

		credit.requestSetPPSE(VISA, "1.0");
		assertOta(app.result(), APITypeCode.STD_CRD_REQUEST_SET_PPSE, "SETPPSE");
		assertEquals(VISA, card.ppseMainAid);

		credit.requestBlockingApplet(VISA, "1.0");
		// Blocking reports the manager's type code MGR_APPLET_REQUEST_BLOCKING_APPLET, not a
		// credit one.
		assertOta(app.result(), APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, "BLOCKING");
		assertEquals("BLOCKED", visa.lifecycle);

		credit.getCreditCardList();
		AppConnection.Result list = app.result();
		assertEquals(APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST, list.type);
		assertEquals(APIResultCode.SUCCESS, list.code);
		@SuppressWarnings("unchecked")
		List<STAppletInfo> cards = (List<STAppletInfo>) list.data;
		// Only the two CREDIT applets come back, VISA first; the TRANS applet is left out.
		assertEquals(List.of(VISA, MASTER), cards.stream().map(STAppletInfo::getInstanceAid).toList());
	}

	/**
	 * Checks the result's type and success, and that the newest registry operation has this code,
	 * is for VISA, succeeded, and has the tid returned as data.
	 */
	private void assertOta(AppConnection.Result result, APITypeCode type, String code) {
		assertEquals(type, result.type);
		assertEquals(APIResultCode.SUCCESS, result.code);
		List<Registry.Operation> ops = registry.operations();
		Registry.Operation op = ops.get(ops.size() - 1);
		assertEquals(code, op.code);
		assertEquals(VISA, op.aid);
		assertTrue(op.ok);
		assertEquals(op.tid, result.data);
	}
}
