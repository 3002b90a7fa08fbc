/*
 * Converts between hex text and bytes for building and logging APDUs, writing upper-case output
 * with two digits per byte.
 */
package kr.co.cymetor.utils;

/**
 * Hex string and byte array conversions for APDUs.
 */
public class BinaryUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** "00A4" -> {0x00, 0xA4}. */
	public static byte[] parseHexString(String hex) {
		return Util.HexToBytes(hex);
	}

	public static String toHexString(byte[] data) {
		if (data == null) return null;
		return toHexString(data, 0, data.length);
	}

	public static String toHexString(byte[] data, int offset, int length) {
		if (data == null) return null;
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// Example 0x9F: high nibble 9 and low nibble 15 give "9F"; masking with 0x0F keeps a
			// negative byte's sign bits out of the index.
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}
}
