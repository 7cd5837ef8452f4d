// Stand-in for the proxylet engine's HttpClientFactory: makes an HttpClient for a URL.
package com.caltarex.proxylet.http;

public class HttpClientFactory {
	public static HttpClient newHttpClient(String url) {
		return new HttpClient(url);
	}
}
