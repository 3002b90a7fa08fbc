package com.cysanix.smarttouch.sem.manage;

import static org.junit.Assert.assertEquals;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;

import org.junit.Test;

public class CertiUSIMTest extends ServerTestBase {

	/** ICCID from EF 2FE2 (not the phone's), IMSI from EF 6F07. */
	@Test
	public void iccidAndImsiFromCard() {
		queue(sim, "9000", "982850112233445566779000", "9000", "9000", "0849055021436587099000");
		grant(CertiUSIM.COMPONENT_ID);
		CertiUSIM certi = CertiUSIM.getInstance(context);
		new AppConnection().connect(certi, ST_ID);
		String iccid = certi.getIccid();
		assertEquals("450051234567890", certi.getImsi());
		assertEquals("89820511223344556677", iccid);
	}
}
