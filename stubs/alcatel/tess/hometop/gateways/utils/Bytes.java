// Stand-in for the gateway utilities' Bytes: a growable byte buffer.
package alcatel.tess.hometop.gateways.utils;

public class Bytes {
	private byte[] buf = new byte[64];
	private int length = 0;

	/**
	 * The backing array; only its first getLength() bytes are used.
	 */
	public byte[] getBytes() {
		return buf;
	}

	public int getLength() {
		return length;
	}

	public void trim() {
		if (buf.length != length) {
			byte[] b = new byte[length];
			System.arraycopy(buf, 0, b, 0, length);
			buf = b;
		}
	}

	public void addByte(byte b) {
		ensure(1);
		buf[length++] = b;
	}

	public void addByte(byte[] b) {
		addByte(b, 0, b.length);
	}

	public void addByte(byte[] b, int off, int len) {
		ensure(len);
		System.arraycopy(b, off, buf, length, len);
		length += len;
	}

	public void reset() {
		length = 0;
	}

	public void reset(byte[] b, int len) {
		buf = b;
		length = len;
	}

	private void ensure(int n) {
		if (length + n > buf.length) {
			byte[] b = new byte[Math.max(buf.length * 2, length + n)];
			System.arraycopy(buf, 0, b, 0, length);
			buf = b;
		}
	}
}
