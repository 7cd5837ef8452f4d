// Stand-in for the proxylet engine's HttpResponseProlog: the status line and its session.
package com.caltarex.proxylet.http;

public class HttpResponseProlog {
	private HttpSession session;
	private int status;
	private String reason;

	public HttpResponseProlog(HttpSession session, int status, String reason) {
		this.session = session;
		this.status = status;
		this.reason = reason;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}
