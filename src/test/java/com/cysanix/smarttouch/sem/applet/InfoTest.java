package com.cysanix.smarttouch.sem.applet;

import static org.junit.Assert.assertEquals;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;

import org.junit.Test;

public class InfoTest extends ServerTestBase {

	@Test
	public void getAppletInfo() {
		card.addApplet("D4100000030001", "T-money", "TRANS", true);
		grant(Info.COMPONENT_ID);
		Info info = Info.getInstance(context);
		AppConnection app = new AppConnection().connect(info, ST_ID);
		assertEquals(Info.COMPONENT_ID, app.connected.get(0));
		info.getAppletInfo("D4100000030001");
		AppConnection.Result result = app.result();
		assertEquals(APIResultCode.SUCCESS, result.code);
		assertEquals("D4100000030001", ((STAppletDetailInfo) result.data).getInstanceAid());
	}
}
