// Stand-in for the proxylet engine's ProxyletConfigEvent: a config whose parameters were replaced.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletConfig;

public class ProxyletConfigEvent {
	private ProxyletConfig config;

	public ProxyletConfigEvent(ProxyletConfig config) {
		this.config = config;
	}

	public ProxyletConfig getProxyletConfig() {
		return config;
	}
}
