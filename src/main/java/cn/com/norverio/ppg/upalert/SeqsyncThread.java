/*
 * Worker thread that sends one HTTP GET for each URL in a shared list, oldest first. Callers add
 * URLs with submitMessage while run polls the list, sleeping half a second whenever it is empty.
 * Both sides lock the list itself. Responses are only logged, and a failed request is logged and
 * dropped without a retry.
 */
package cn.com.norverio.ppg.upalert;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.http.HttpClient;
import com.caltarex.proxylet.http.HttpClientFactory;

import java.util.ArrayList;

class SeqsyncThread extends Thread {
	private ProxyletConfig _cfg = null;
	private ProxyletContext _ctx = null;

	public SeqsyncThread(ProxyletConfig cfg) {
		_cfg = cfg;
		_ctx = _cfg.getProxyletContext();
	}

	/**
	 * URLs waiting to be requested. Index 0 is the oldest entry, so removing from the front keeps
	 * first-in, first-out order.
	 */
	private ArrayList messages = new ArrayList();

	public void run() {
		HttpClient conn = null;
		while (true) {
			if (messages.size() == 0) {
				try {
					// An interrupt only prints a stack trace, and the loop keeps polling.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				String url = null;
				synchronized (messages) {
					if (_ctx.isDebugEnabled())
						_ctx.debug("UPAlertProxylet: Sending message....."
								+ messages.size() + " in buffer");
					// Only the removal is done under the lock, so the slow network call below does
					// not block submitMessage.
					url = (String) messages.remove(0);
				}
				try {
					conn = HttpClientFactory.newHttpClient(url);
					if (_ctx.isDebugEnabled())
						_ctx.debug("UPAlertProxylet: get url=" + url);
					int doGet_ret = conn.doGET();
					if (_ctx.isDebugEnabled())
						_ctx.debug("UPAlertProxylet: doGet Return="
								+ doGet_ret);
					int status = conn.getStatus();
					if (_ctx.isDebugEnabled())
						_ctx.debug("UPAlertProxylet: getStatus Return="
								+ status);
				} catch (Exception ex) {
					if (_ctx.isDebugEnabled())
						_ctx.debug("UPAlertProxylet: :" + ex.toString());
					ex.printStackTrace();
				}
			}
		}
	}

	public void submitMessage(String message) {
		synchronized (messages) {
			messages.add(message);
			if (_ctx.isDebugEnabled())
				_ctx.debug("UPAlertProxylet: put message to buffer,"
						+ messages.size());
		}
	}
}
