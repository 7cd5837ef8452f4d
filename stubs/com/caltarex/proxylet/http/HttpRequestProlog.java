// Stand-in for the proxylet engine's HttpRequestProlog: the request line's URL and its session.
package com.caltarex.proxylet.http;

public class HttpRequestProlog {
	private HttpSession session;
	private String url;

	public HttpRequestProlog(HttpSession session, String url) {
		this.session = session;
		this.url = url;
	}

	public HttpSession getSession() {
		return session;
	}

	public String getURL() {
		return url;
	}
}
