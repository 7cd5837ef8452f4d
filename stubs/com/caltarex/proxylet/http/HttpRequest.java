// Stand-in for the proxylet engine's HttpRequest: a whole request, with the response that will answer it.
package com.caltarex.proxylet.http;

public class HttpRequest {
	private HttpRequestProlog prolog;
	private HttpHeaders headers;
	private HttpBody body;
	private HttpResponse response;

	public HttpRequest(HttpRequestProlog prolog, HttpHeaders headers, byte[] body) {
		this.prolog = prolog;
		this.headers = headers;
		this.body = new HttpBody(this, body);
		this.response = new HttpResponse(new HttpResponseProlog(prolog.getSession(), 200, "OK"), new HttpHeaders());
	}

	public HttpRequestProlog getProlog() {
		return prolog;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public HttpBody getBody() {
		return body;
	}

	public HttpResponse getResponse() {
		return response;
	}
}
