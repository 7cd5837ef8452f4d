// Stand-in for the proxylet engine's ProxyletConfig: a proxylet's parameters, from java.util.Properties.
package com.caltarex.proxylet;

import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;

import java.util.ArrayList;
import java.util.Properties;

public class ProxyletConfig {
	private Properties params;
	private ProxyletContext ctx;
	private ArrayList listeners = new ArrayList();

	public ProxyletConfig(Properties params) {
		this.params = params;
		this.ctx = new ProxyletContext(this);
	}

	public ProxyletContext getProxyletContext() {
		return ctx;
	}

	public String getStringParameter(String name, String def) {
		return params.getProperty(name, def);
	}

	public String getStringParameter(String name) throws ProxyletException {
		String value = params.getProperty(name);
		if (value == null)
			throw new ProxyletException("missing parameter " + name, null);
		return value;
	}

	public boolean getBooleanParameter(String name, boolean def) {
		String value = params.getProperty(name);
		return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
	}

	public int getIntParameter(String name, int def) {
		String value = params.getProperty(name);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public void registerProxyletConfigListener(ProxyletConfigListener l) {
		listeners.add(l);
	}

	/**
	 * Replaces the parameters and hands the new config to each listener.
	 */
	public void setParameters(Properties params) throws ProxyletException {
		this.params = params;
		for (int i = 0; i < listeners.size(); i++) {
			((ProxyletConfigListener) listeners.get(i)).configEvent(new ProxyletConfigEvent(this));
		}
	}
}
