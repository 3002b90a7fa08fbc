package kr.co.cymetor.utils;

/**
 * Base64 text of binary data, on java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
