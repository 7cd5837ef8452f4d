// Stand-in for the SMS toolkit's Coder: bytes as lower-case hex text.
package com.caltarex.sms.toolkit;

public class Coder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytesToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
