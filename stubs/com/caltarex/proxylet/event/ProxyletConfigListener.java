// Stand-in for the proxylet engine's ProxyletConfigListener.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletException;

public interface ProxyletConfigListener {
	void configEvent(ProxyletConfigEvent event) throws ProxyletException;
}
