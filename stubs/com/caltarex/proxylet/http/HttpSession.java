// Stand-in for the proxylet engine's HttpSession: the handset's id and the session's attributes.
package com.caltarex.proxylet.http;

import java.util.HashMap;

public class HttpSession {
	private String remoteId;
	private HashMap attributes = new HashMap();

	public HttpSession(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public synchronized void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}
}
