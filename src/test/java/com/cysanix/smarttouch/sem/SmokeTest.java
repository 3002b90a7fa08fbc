package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSecureElementService;

import kr.co.cymetor.utils.BinaryUtil;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void balance() {
		ShadowSecureElementService.MockApplet tmoney = new ShadowSecureElementService.MockApplet("SIM1", BinaryUtil.parseHexString("D4100000030001"));
		tmoney.addApduResponse(BinaryUtil.parseHexString("000027109000"));
		ShadowSecureElementService.addMockApplet(tmoney);
		ShadowSecureElementService.addMockApplet(new ShadowSecureElementService.MockApplet("SIM1", null));
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		TransportationWithoutRight twr = TransportationWithoutRight.getInstance(context);
		final int[] connected = {0};
		twr.initialize("ST1", new SEManagerConnection() {
			public void onServiceConnected(String compId) { connected[0] = 1; }
			public void onServiceDisconnected(String compId, int state) { connected[0] = state; }
			public void onResultAPI(SEMResultData result) {}
			public void onDispatchAPI(SEMDispatchData dispatch) {}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(1, connected[0]);
		assertEquals(10000, twr.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
	}
}
