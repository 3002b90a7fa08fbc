/*
 * Unit tests for small utilities: AES and Triple DES round trips with keys set through static
 * setters, trace-time log output, byte and string conversions checked with worked values, and the
 * snake_case JSON dump of a DAO.
 */
package kr.co.cymetor.utils;

import static org.junit.Assert.*;

import com.cysanix.smarttouch.sem.tools.dao.STAppletVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private static final byte[] KEY = BinaryUtil.parseHexString("00112233445566778899AABBCCDDEEFF");

	@Test
	public void ciphersRoundTrip() {
		byte[] plain = "card data 123".getBytes();
		AES.setKey(KEY);
		// encryptToString can equal the Base64 of encrypt only because ECB with one fixed key
		// gives the same ciphertext every time.
		byte[] sealed = AES.encrypt(plain, "AES/ECB/PKCS5Padding");
		assertFalse(java.util.Arrays.equals(plain, sealed));
		assertArrayEquals(plain, AES.decrypt(sealed, "AES/ECB/PKCS5Padding"));
		assertEquals(java.util.Base64.getEncoder().encodeToString(sealed), AES.encryptToString(plain, "AES/ECB/PKCS5Padding"));

		TripleDes.setKey(KEY); // K1 K2 K1
		// desPadding appends 80 and then 00 bytes up to an 8-byte boundary. Five bytes become
		// 0102030405 800000, while seven bytes take only the 80.
		byte[] block = BinaryUtil.parseHexString(TripleDes.desPadding("0102030405"));
		assertEquals("0102030405800000", BinaryUtil.toHexString(block));
		assertEquals("0102030405060780", TripleDes.desPadding("01020304050607"));
		// NoPadding needs whole 8-byte blocks, which the padding guarantees, so the ciphertext
		// stays 8 bytes.
		byte[] des = TripleDes.encrypt(block, "DESede/ECB/NoPadding");
		assertEquals(8, des.length);
		assertArrayEquals(block, TripleDes.decrypt(des, "DESede/ECB/NoPadding"));
		assertArrayEquals(block, TripleDes.decrypt(TripleDes.encrypt(block, "DESede/CBC/NoPadding"), "DESede/CBC/NoPadding"));
	}

	@Test
	public void timeTraceLogs() {
		LOG.setReleaseMode(false);
		TC.beginTraceTime(7, "read");
		TC.endTraceTime(7); // writes "%l"
		TC.endTraceTime(7); // already ended: logged only
		// Searches Robolectric's captured log for a line holding both the end marker and the label
		// given at the start.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("END TIME CHECK") && l.msg.contains("read")));
	}

	@Test
	public void byteAndStringHelpers() {
		byte[] answer = BinaryUtil.parseHexString("000027109000");
		// 00 00 27 10 read big-endian is 0x2710 = 10000, while BytesToInt reads 34 12 low byte
		// first as 0x1234.
		assertEquals(10000, Util.BytesToIntByBidEndian(answer, 0, 4));
		assertEquals(0x1234, Util.BytesToInt(new byte[]{0x34, 0x12}, 0, 2));
		assertEquals("2710", BinaryUtil.toHexString(answer, 2, 2));
		// This output is lowercase, unlike toHexString. HexToBytes drops the odd trailing nibble
		// of "0a1" and returns null for an empty string.
		assertEquals("00002710900a", Util.byteArrayToHexString(BinaryUtil.parseHexString("00002710900A")));
		assertArrayEquals(new byte[]{0x0A}, Util.HexToBytes("0a1"));
		assertNull(Util.HexToBytes(""));
		assertTrue(Util.isEmpty("") && Util.isEmpty(null) && !Util.isEmpty("x"));
		// ATOI skips the comma in "1,234", and ATOL ignores the trailing space and zero byte.
		assertEquals(1234, Util.ATOI("1,234"));
		assertEquals(1234, Util.ATOL(new byte[]{'1', '2', '3', '4', ' ', 0}));
		short[] shorts = new short[3];
		// Copies two shorts from source index 1 to target index 1, leaving index 0 at zero.
		Util.SHORTNCPY(shorts, 1, new short[]{7, 8, 9}, 1, 2);
		assertArrayEquals(new short[]{0, 8, 9}, shorts);
		// The two two-byte codes before the zero terminator are expected to become two Hangul
		// syllables.
		assertEquals("가나", Util.MakeString(new byte[]{(byte) 0xB0, (byte) 0xA1, (byte) 0xB3, (byte) 0xAA, 0}));
	}

	@Test
	public void daoDumpsSnakeCaseJson() {
		STAppletVersion version = new STAppletVersion();
		version.setTid("T1");
		version.setInstalledAppletVersion("1.0");
		// Keys are expected in snake_case, tid first, with only the two set fields present.
		assertEquals("{\"tid\":\"T1\",\"installed_applet_version\":\"1.0\"}", version.toString(version));
	}
}
