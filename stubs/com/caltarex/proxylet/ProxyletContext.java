// Stand-in for the proxylet engine's ProxyletContext: logs to standard error, debug lines when "debug" is true.
package com.caltarex.proxylet;

public class ProxyletContext {
	private ProxyletConfig config;

	public ProxyletContext(ProxyletConfig config) {
		this.config = config;
	}

	public boolean isDebugEnabled() {
		return config.getBooleanParameter("debug", false);
	}

	public boolean isLogEnabled() {
		return true;
	}

	public void debug(String msg) {
		if (isDebugEnabled())
			print("DEBUG", msg, null);
	}

	public void debug(String msg, Throwable t) {
		if (isDebugEnabled())
			print("DEBUG", msg, t);
	}

	public void log(String msg) {
		print("LOG", msg, null);
	}

	public void log(String msg, Throwable t) {
		print("LOG", msg, t);
	}

	public void warn(String msg) {
		print("WARN", msg, null);
	}

	public void warn(String msg, Throwable t) {
		print("WARN", msg, t);
	}

	private void print(String level, String msg, Throwable t) {
		System.err.println(level + " " + msg + (t == null ? "" : " " + t));
	}
}
