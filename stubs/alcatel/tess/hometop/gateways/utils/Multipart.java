// Stand-in for the gateway utilities' Multipart: parses and builds MIME multipart bodies.
package alcatel.tess.hometop.gateways.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Multipart {
	private String type;
	private String boundary;
	private ArrayList parts = new ArrayList();

	/**
	 * Parses a body; one that is not multipart is one part.
	 */
	public Multipart(String contentType, byte[] data) {
		this.type = contentType;
		this.boundary = param(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || boundary == null) {
			Part p = new Part();
			if (contentType != null)
				p.setContentType(contentType);
			p.setData(data, 0, data.length, true);
			parts.add(p);
			return;
		}
		byte[] delim = ("--" + boundary).getBytes();
		int pos = indexOf(data, delim, 0);
		while (pos != -1) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
				break;
			start = skipEol(data, start);
			int next = indexOf(data, delim, start);
			if (next == -1)
				break;
			int end = next;
			if (end > start && data[end - 1] == '\n')
				end--;
			if (end > start && data[end - 1] == '\r')
				end--;
			parts.add(parsePart(data, start, end));
			pos = next;
		}
	}

	/**
	 * An empty multipart of the given type to be built with addPart.
	 */
	public Multipart(String type, String boundary) {
		this.type = type;
		this.boundary = boundary;
	}

	public Part getPart(int i) {
		return (Part) parts.get(i);
	}

	public int getPartsSize() {
		return parts.size();
	}

	public void addPart(Part p) {
		parts.add(p);
	}

	public byte[] getData() {
		if (boundary == null)
			return getPart(0).getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parts.size(); i++) {
			Part p = getPart(i);
			write(out, "--" + boundary + "\r\n");
			for (int h = 0; h < p.names.size(); h++)
				write(out, p.names.get(h) + ": " + p.values.get(h) + "\r\n");
			write(out, "\r\n");
			byte[] d = p.getData();
			out.write(d, 0, d.length);
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes();
		out.write(b, 0, b.length);
	}

	private static Part parsePart(byte[] data, int start, int end) {
		Part p = new Part();
		int pos = start;
		while (pos < end) {
			int eol = pos;
			while (eol < end && data[eol] != '\n')
				eol++;
			String line = new String(data, pos, eol - pos).trim();
			pos = Math.min(eol + 1, end);
			if (line.length() == 0)
				break;
			int colon = line.indexOf(':');
			if (colon > 0)
				p.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		p.setData(data, pos, end - pos, true);
		return p;
	}

	private static int skipEol(byte[] data, int pos) {
		while (pos < data.length && (data[pos] == ' ' || data[pos] == '\t'))
			pos++;
		if (pos < data.length && data[pos] == '\r')
			pos++;
		if (pos < data.length && data[pos] == '\n')
			pos++;
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static String param(String contentType, String name) {
		if (contentType == null)
			return null;
		String[] items = contentType.split(";");
		for (int i = 1; i < items.length; i++) {
			String item = items[i].trim();
			int eq = item.indexOf('=');
			if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = item.substring(eq + 1).trim();
				if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	/**
	 * One part: headers in order, names case-insensitive, and the data.
	 */
	public static class Part implements Cloneable {
		private ArrayList names = new ArrayList();
		private ArrayList values = new ArrayList();
		private byte[] data = new byte[0];

		public String getHeader(String name) {
			int i = find(name);
			return i == -1 ? null : (String) values.get(i);
		}

		public void setHeader(String name, String value) {
			int i = find(name);
			if (i == -1)
				addHeader(name, value);
			else
				values.set(i, value);
		}

		private void addHeader(String name, String value) {
			names.add(name);
			values.add(value);
		}

		public void removeHeader(String name) {
			int i;
			while ((i = find(name)) != -1) {
				names.remove(i);
				values.remove(i);
			}
		}

		public void removeHeaders() {
			names.clear();
			values.clear();
		}

		public String getContentType() {
			return getHeader("Content-Type");
		}

		public void setContentType(String contentType) {
			setHeader("Content-Type", contentType);
		}

		public String getCharacterEncoding() {
			return param(getContentType(), "charset");
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] b, int off, int len, boolean copy) {
			if (!copy && off == 0 && len == b.length) {
				data = b;
			} else {
				data = new byte[len];
				System.arraycopy(b, off, data, 0, len);
			}
		}

		public Object clone() {
			Part p = new Part();
			p.names = new ArrayList(names);
			p.values = new ArrayList(values);
			p.data = (byte[]) data.clone();
			return p;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			for (int h = 0; h < names.size(); h++)
				sb.append(names.get(h)).append(": ").append(values.get(h)).append("\n");
			return sb.append("\n").append(new String(data)).toString();
		}

		private int find(String name) {
			for (int i = 0; i < names.size(); i++)
				if (((String) names.get(i)).equalsIgnoreCase(name))
					return i;
			return -1;
		}
	}
}
