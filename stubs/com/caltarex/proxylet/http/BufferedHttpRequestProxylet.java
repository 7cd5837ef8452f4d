// Stand-in for the proxylet engine's BufferedHttpRequestProxylet: a proxylet handed the whole request at once.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;

public interface BufferedHttpRequestProxylet {
	void init(ProxyletConfig config) throws ProxyletException;

	void destroy();

	String getProxyletInfo();

	int accept(HttpRequestProlog prolog, HttpHeaders headers);

	int doRequest(HttpRequest request);
}
