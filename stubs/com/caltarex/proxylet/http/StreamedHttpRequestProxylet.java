// Stand-in for the proxylet engine's StreamedHttpRequestProxylet: a proxylet handed request headers and body blocks.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;

public interface StreamedHttpRequestProxylet {
	void init(ProxyletConfig config) throws ProxyletException;

	void destroy();

	String getProxyletInfo();

	int accept(HttpRequestProlog prolog, HttpHeaders headers);

	int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException;

	void doRequestBody(HttpBody body, boolean lastBlock) throws ProxyletException;
}
