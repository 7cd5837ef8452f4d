// Stand-in for the proxylet engine's HttpResponse: status line, headers and body of a response.
package com.caltarex.proxylet.http;

public class HttpResponse {
	private HttpResponseProlog prolog;
	private HttpHeaders headers;
	private HttpBody body;

	public HttpResponse(HttpResponseProlog prolog, HttpHeaders headers) {
		this.prolog = prolog;
		this.headers = headers;
		this.body = new HttpBody(null, null);
	}

	public HttpResponseProlog getProlog() {
		return prolog;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public HttpBody getBody() {
		return body;
	}
}
