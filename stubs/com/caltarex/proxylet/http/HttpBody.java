// Stand-in for the proxylet engine's HttpBody: the content bytes of a request or response.
package com.caltarex.proxylet.http;

public class HttpBody {
	private HttpRequest request;
	private byte[] content;

	HttpBody(HttpRequest request, byte[] content) {
		this.request = request;
		setContent(content);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	public void setContent(String content) {
		setContent(content.getBytes());
	}

	public void clearContent() {
		content = new byte[0];
	}

	/**
	 * The request this body belongs to; null for a response body.
	 */
	public HttpRequest getRequest() {
		return request;
	}
}
