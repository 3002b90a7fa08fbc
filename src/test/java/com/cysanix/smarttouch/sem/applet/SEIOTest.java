/*
 * Tests SEIO's raw channel to the card's default applet: opening it, sending an APDU, getting the
 * applet's queued answer back unchanged, and closing it.
 */
package com.cysanix.smarttouch.sem.applet;

import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.AppConnection;
import com.cysanix.smarttouch.sem.ServerTestBase;

import org.junit.Test;

import kr.co.cymetor.utils.BinaryUtil;

public class SEIOTest extends ServerTestBase {

	@Test
	public void rawChannel() {
		queue(sim, "5A0112349000");
		grant(SEIO.COMPONENT_ID);
		SEIO seio = SEIO.getInstance(context);
		new AppConnection().connect(seio, ST_ID);
		assertEquals(1, seio.connect());
		assertEquals(1, seio.getChannel());
		// Robolectric's OMAPI Session.getAtr throws, so no ATR reaches the app here.
		assertEquals(-1, seio.getATR(new byte[64]));
		byte[] rpdu = new byte[32];
		// transmit returns the answer's length: 5A 01 12 34 90 00 is six bytes, status word
		// included.
		assertEquals(6, seio.transmit(BinaryUtil.parseHexString("80CA5A0000"), rpdu));
		assertEquals("5A0112349000", BinaryUtil.toHexString(rpdu, 0, 6));
		assertEquals("80CA5A0000", BinaryUtil.toHexString(sim.getAdpuRequests().get(0)));
		assertEquals(0, seio.disconnect());
		// After disconnect, the channel reads -1 again.
		assertEquals(-1, seio.getChannel());
	}
}
