// Stand-in for the proxylet engine's HttpHeaders: HTTP headers in their order, names case-insensitive.
package com.caltarex.proxylet.http;

import java.util.ArrayList;

public class HttpHeaders {
	private ArrayList names = new ArrayList();
	private ArrayList values = new ArrayList();

	public String getHeader(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase(name))
				return (String) values.get(i);
		}
		return null;
	}

	public String getHeader(String name, String def) {
		String value = getHeader(name);
		return value == null ? def : value;
	}

	public void addHeader(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	/**
	 * Replaces the first Content-Type header (dropping any others), or adds one.
	 */
	public void setContentType(String value) {
		boolean found = false;
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase("Content-Type")) {
				if (found) {
					names.remove(i);
					values.remove(i);
					i--;
				} else {
					values.set(i, value);
					found = true;
				}
			}
		}
		if (!found)
			addHeader("Content-Type", value);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append(": ").append(values.get(i)).append('\n');
		}
		return sb.toString();
	}
}
