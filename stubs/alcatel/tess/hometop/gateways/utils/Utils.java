// Stand-in for the gateway utilities' Utils: hex dumps.
package alcatel.tess.hometop.gateways.utils;

public class Utils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String dumpByteArray(String title, byte[] b) {
		return dumpByteArray(title, b, b.length);
	}

	/**
	 * The title, then the first len bytes of b in hex, 16 per line, each line led by its offset.
	 */
	public static String dumpByteArray(String title, byte[] b, int len) {
		StringBuffer sb = new StringBuffer(title);
		for (int i = 0; i < len; i++) {
			if (i % 16 == 0) {
				sb.append('\n');
				String off = Integer.toHexString(i);
				for (int p = off.length(); p < 4; p++)
					sb.append('0');
				sb.append(off).append(':');
			}
			sb.append(' ').append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
