// Stand-in for the proxylet engine's ProxyletException.
package com.caltarex.proxylet;

public class ProxyletException extends Exception {
	public ProxyletException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ProxyletException(Throwable cause) {
		super(cause);
	}
}
