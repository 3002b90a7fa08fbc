/*
 * Tests USIM's card info, which carries the registry card's CPF id and free memory, and its applet
 * list, then makes calls after finalize.
 */
package com.cysanix.smarttouch.sem.manage;

import static com.cysanix.smarttouch.sem.tools.common.APIResultCode.SUCCESS;
import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class USIMTest extends ServerTestBase {

	@Test
	public void usimInfoAndAppletList() {
		card.cpfId = "CPF01";
		card.freeMemorySpace = "4096";
		card.addApplet("D4100000030001", "T-money", "TRANS", true);
		card.addApplet("D4100000140001", "Pay", "CREDIT", false);
		grant(USIM.COMPONENT_ID);
		USIM usim = USIM.getInstance(context);
		AppConnection app = new AppConnection().connect(usim, ST_ID);
		usim.getUsimInfo();
		AppConnection.Result r = app.result();
		assertEquals(SUCCESS, r.code);
		assertEquals("CPF01", ((STUsimCardInfo) r.data).getCpfId());
		assertEquals("4096", ((STUsimCardInfo) r.data).getFreeMemorySpace());
		usim.getAppletListByAll();
		r = app.result();
		assertEquals(SUCCESS, r.code);
		@SuppressWarnings("unchecked")
		List<STAppletInfo> list = (List<STAppletInfo>) r.data;
		// Two applets are registered, but only one is listed: the one added with true as its
		// fourth argument.
		assertEquals(1, list.size());
		assertEquals("D4100000030001", list.get(0).getInstanceAid());
		// After finalize, each call's refusal reaches no listener; idling runs them and nothing
		// arrives.
		usim.finalize(); // a refusal with no listener is dropped
		usim.getUsimInfo();
		usim.getAppletListByAll();
		ShadowLooper.idleMainLooper();
	}
}
