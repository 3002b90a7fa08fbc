/*
 * Tests Transportation. It covers balances read from the T-money and Cashbee applets and the
 * single-transit check. It covers OTA jobs run by the stub server (issue, lock, enable, block,
 * config DF) and their tids, and USP queries for an applet's state and the transit list. It covers
 * the post-pay applet's AID list, main AID and set command. It also checks T-money locking:
 * refused for this app's package, but successful when the library runs as the Cashbee app. Most
 * tests prepare the card and registry, then call connect(), which grants the component and
 * connects.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.stubs.Registry;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

public class TransportationTest extends ServerTestBase {
	private static final String TMONEY = "D4100000030001", CASHBEE = "D4100000140001", POSTPAY = "A0000004520001",
			CASHBEE_APP = "com.ebcard.skcashbee";

	private Transportation trp;
	private AppConnection app;

	private void connect() {
		grant(Transportation.COMPONENT_ID);
		trp = Transportation.getInstance(context);
		app = new AppConnection().connect(trp, ST_ID);
	}

	/** The app hears the job's success with the tid of the registry's last operation, which has this code. */
	private void assertOta(APITypeCode type, String code, String aid) {
		// Waits for the next result, so each job must be checked before the following job is
		// started.
		AppConnection.Result result = app.result();
		assertEquals(type, result.type);
		assertEquals(APIResultCode.SUCCESS, result.code);
		List<Registry.Operation> ops = registry.operations();
		Registry.Operation op = ops.get(ops.size() - 1);
		assertEquals(code, op.code);
		assertEquals(aid, op.aid);
		assertTrue(op.ok);
		assertEquals(op.tid, result.data);
	}

	@Test
	public void readsBalancesAndSingleTransit() {
		// Each balance answer is four data bytes then 9000: 00002710 is 10000 and 000003E8 is
		// 1000.
		onCard(TMONEY, "000027109000");
		MockApplet cashbee = onCard(CASHBEE, "000003E89000");
		connect();
		assertEquals(10000, trp.getBalance(Transportation.TYPE_OF_TMONEY));
		assertEquals(1000, trp.getBalance(Transportation.TYPE_OF_CACHBEE));
		// While the Cashbee applet selects normally, the call returns false. Once its SELECT
		// answers 6A82, the ISO 7816 not-found status, the call returns true.
		assertFalse(trp.getTranitpassYn());
		cashbee.setSelectResponse(BinaryUtil.parseHexString("6A82"));
		assertTrue(trp.getTranitpassYn());
	}

	@Test
	public void otaJobs() {
		Registry.Applet tmoney = card.addApplet(TMONEY, "T-money", "TRANS", false);
		Registry.Applet cashbee = card.addApplet(CASHBEE, "Cashbee", "TRANS", true);
		// Answers for the SD applet, consumed in order by the OTA operations below.
		onCard(CreditTest.SD, "9000", "9000", "9000", "9000", "9000", "9000", "9000");
		connect();

		trp.requestIssueTransportation(TMONEY);
		assertOta(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, "INSTALL", TMONEY);
		assertTrue(tmoney.installed);
		trp.requestLockTransportation(TMONEY);
		assertOta(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, "LOCKTRANS", TMONEY);
		assertEquals("LOCKED", tmoney.lifecycle);
		trp.requestEnableTransportation(TMONEY);
		assertOta(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, "ENABLE", TMONEY);
		assertEquals("SELECTABLE", tmoney.lifecycle);

		// Locked directly in the registry so that enabling by type has a state to change.
		cashbee.lifecycle = "LOCKED";
		// This call names the applet by type constant instead of AID; the operation still carries
		// Cashbee's AID.
		trp.requestTransportationEnable(Transportation.TYPE_OF_CACHBEE);
		assertOta(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, "ENABLE", CASHBEE);
		assertEquals("SELECTABLE", cashbee.lifecycle);

		// Deleting a post-pay applet runs as a BLOCKING operation and leaves the applet BLOCKED.
		trp.requestDeletePostPay(CASHBEE);
		assertOta(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, "BLOCKING", CASHBEE);
		assertEquals("BLOCKED", cashbee.lifecycle);

		ConfigDFParamData config = new ConfigDFParamData();
		config.setADFAID(TMONEY);
		config.setIDCenter("01");
		trp.requestSetConfigDF(config);
		assertOta(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, "SETCONFIGDF", TMONEY);
		// The config is stored as JSON with idcenter before adfaid.
		assertEquals("{\"idcenter\":\"01\",\"adfaid\":\"" + TMONEY + "\"}", tmoney.config);

		// T-money is locked only from the Cashbee app
		int ops = registry.operations().size();
		trp.requestLockTmoney();
		AppConnection.Result refused = app.result();
		assertEquals(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, refused.type);
		assertEquals(APIResultCode.ERROR_INVALID_PACKAGE, refused.code);
		// The operation count taken before the call is unchanged, and T-money keeps the SELECTABLE
		// state the enable left, so nothing was run.
		assertEquals(ops, registry.operations().size());
		assertEquals("SELECTABLE", tmoney.lifecycle);
	}

	@Test
	public void uspQueries() {
		card.addApplet(TMONEY, "T-money", "TRANS", true);
		card.addApplet(CASHBEE, "Cashbee", "TRANS", false);
		card.addApplet("A0000000031010", "Visa", "CREDIT", true);
		connect();
		trp.requestIsTransIssued(TMONEY);
		AppConnection.Result issued = app.result();
		assertEquals(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, issued.type);
		assertEquals(APIResultCode.SUCCESS, issued.code);
		// The issued state comes back as the applet's lifecycle string.
		assertEquals("SELECTABLE", issued.data);

		trp.requestTransportationList();
		AppConnection.Result list = app.result();
		assertEquals(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, list.type);
		assertEquals(APIResultCode.SUCCESS, list.code);
		@SuppressWarnings("unchecked")
		List<STAppletInfo> trans = (List<STAppletInfo>) list.data;
		// Of the three applets, only T-money is listed: it was added installed and is of type
		// TRANS.
		assertEquals(List.of(TMONEY), trans.stream().map(STAppletInfo::getInstanceAid).toList());
		trp.finalize(); // a refusal with no listener is dropped
		// The empty AID is refused, but with no listener nothing arrives; the idle only has to
		// complete.
		trp.requestIsTransIssued("");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void postPayCards() {
		// The first answer is the list, two 4F tags each holding a 7-byte AID; the second answers
		// the set command. The SELECT answer names the main AID.
		MockApplet postPay = onCard(POSTPAY, "4F07" + TMONEY + "4F07" + CASHBEE + "9000", "9000");
		postPay.setSelectResponse(BinaryUtil.parseHexString("4F07" + CASHBEE + "9000"));
		connect();
		assertArrayEquals(new String[] {TMONEY, CASHBEE}, trp.getPostPayTransList());
		assertTrue(trp.setPostPayTransportation(TMONEY));
		// The set command ends with 07 and T-money's AID.
		assertEquals("8048000007" + TMONEY, CreditTest.last(postPay));
		assertEquals(CASHBEE, trp.getMainPostPayTrans());
	}

	@Test
	public void postPayListRetriesWithTheLengthThe6CAnswerGives() {
		// The list is two 9-byte 4F entries, 18 bytes, which is the 0x12 the 6C12 announces.
		MockApplet postPay = onCard(POSTPAY, "6C12", "4F07" + TMONEY + "4F07" + CASHBEE + "9000");
		connect();
		assertArrayEquals(new String[] {TMONEY, CASHBEE}, trp.getPostPayTransList());
		// The retried list command ends with that 12.
		assertEquals("8042000112", CreditTest.last(postPay));
	}

	@Test
	public void mainPostPayIsFoundInsideNestedFciTags() {
		// 6F (81-long) { 84 DF name, A5 { 50, BF0C { 9F10, 4F main AID, 5F24 } } }, 9000
		String fci = "6F8128" + "8407" + POSTPAY + "A51D" + "500454455354"
				+ "BF0C14" + "9F10020102" + "4F07" + CASHBEE + "5F2403291231";
		// The lengths nest: 0x28 = 40 = 9 + 31 for 84 and A5. A5's 0x1D = 29 = 6 + 23. BF0C's 0x14
		// = 20 = 5 + 9 + 6. The main AID is found two levels inside A5.
		onCard(POSTPAY).setSelectResponse(BinaryUtil.parseHexString(fci + "9000"));
		connect();
		assertEquals(CASHBEE, trp.getMainPostPayTrans());
	}

	/**
	 * Runs as the Cashbee app: its own sandbox (the extra instrumented package makes Robolectric
	 * load the library afresh), so the singletons are first made with a context of that package.
	 */
	@Test
	@Config(instrumentedPackages = "com.ebcard.skcashbee")
	public void cashbeeAppLocksTmoney() {
		// Makes the Cashbee package known to the shadow package manager before the library is
		// used.
		PackageInfo cashbeeApp = new PackageInfo();
		cashbeeApp.packageName = CASHBEE_APP;
		shadowOf(context.getPackageManager()).installPackage(cashbeeApp);
		Registry.Applet tmoney = card.addApplet(TMONEY, "T-money", "TRANS", true);
		onCard(CreditTest.SD, "9000");
		// The right is granted to the Cashbee package directly, since grant() uses this app's own
		// package name.
		registry.grant(CASHBEE_APP, ST_ID).component(Transportation.COMPONENT_ID, "29991231");
		// Reports the Cashbee package name and delegates everything else to the test application.
		trp = Transportation.getInstance(new ContextWrapper(context) {
			@Override
			public String getPackageName() { return CASHBEE_APP; }
		});
		app = new AppConnection().connect(trp, ST_ID);
		trp.requestLockTmoney();
		// This job records a LOCK operation, whereas requestLockTransportation recorded LOCKTRANS.
		assertOta(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, "LOCK", TMONEY);
		assertEquals("LOCKED", tmoney.lifecycle);
	}
}
