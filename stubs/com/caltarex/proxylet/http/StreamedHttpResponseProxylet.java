// Stand-in for the proxylet engine's StreamedHttpResponseProxylet: a proxylet handed response headers and body blocks.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.ProxyletException;

public interface StreamedHttpResponseProxylet {
	int accept(HttpResponseProlog prolog, HttpHeaders headers);

	int doResponseHeaders(HttpResponseProlog prolog, HttpHeaders headers) throws ProxyletException;

	void doResponseBody(HttpBody body, boolean lastBlock) throws ProxyletException;
}
