// Stand-in for the gateway utilities' Coder: uuencoding (the body lines only, no begin/end lines).
package alcatel.tess.hometop.gateways.utils;

public class Coder {
	/**
	 * Each line: a length char, then 4 chars per 3 bytes (45 bytes a line), ended by '\n';
	 * a 6-bit value v is written as (char) (0x20 + v), 0 as '`'.
	 */
	public static String uuencode(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int line = 0; line < data.length; line += 45) {
			int n = Math.min(45, data.length - line);
			sb.append(uuchar(n));
			for (int i = line; i < line + n; i += 3) {
				int b0 = data[i] & 0xff;
				int b1 = i + 1 < line + n ? data[i + 1] & 0xff : 0;
				int b2 = i + 2 < line + n ? data[i + 2] & 0xff : 0;
				sb.append(uuchar(b0 >> 2));
				sb.append(uuchar(((b0 << 4) | (b1 >> 4)) & 0x3f));
				sb.append(uuchar(((b1 << 2) | (b2 >> 6)) & 0x3f));
				sb.append(uuchar(b2 & 0x3f));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static char uuchar(int v) {
		return v == 0 ? '`' : (char) (0x20 + v);
	}
}
