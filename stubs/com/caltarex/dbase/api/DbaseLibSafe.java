// Stand-in for the host's key/value database: one file per key (hex-encoded) under <dbase.root>/<table>, shared between processes.
package com.caltarex.dbase.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbaseLibSafe {
	private File folder;

	public DbaseLibSafe(int table) {
		String root = System.getProperty("dbase.root", System.getProperty("java.io.tmpdir") + "/dbase");
		folder = new File(root, String.valueOf(table));
	}

	public void connect() throws DbaseException {
		if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory())
			throw new DbaseException("cannot create " + folder);
	}

	public byte[] get(byte[] key) throws DbaseException {
		File f = file(key);
		if (!f.isFile())
			throw new DbaseException("no such key: " + hex(key));
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DbaseException("cannot read " + f + ": " + e);
		}
	}

	public boolean check(byte[] key) throws DbaseException {
		return file(key).isFile();
	}

	/**
	 * Creates or replaces the value; written to a temporary file first, then renamed.
	 */
	public void forceUpdate(byte[] key, byte[] value, int flags) throws DbaseException {
		File f = file(key);
		File tmp = null;
		try {
			tmp = File.createTempFile("new", ".tmp", folder);
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(value);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(f))
				throw new IOException("rename failed");
		} catch (IOException e) {
			if (tmp != null)
				tmp.delete();
			throw new DbaseException("cannot write " + f + ": " + e);
		}
	}

	public void remove(byte[] key) throws DbaseException {
		File f = file(key);
		if (!f.delete())
			throw new DbaseException("cannot remove key: " + hex(key));
	}

	public void close() {
	}

	private File file(byte[] key) {
		return new File(folder, hex(key));
	}

	private static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
