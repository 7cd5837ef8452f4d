/*
 * Request-side proxylet that puts a fixed sequence header on requests that lack one. After the
 * last body block it adds a Content-Length equal to the body size when the request sent none.
 * Every request from a session with a remote id is accepted, and a static counter numbers requests
 * in the debug output. The private helpers keep a per-session copy of the sequence number, or a
 * removal flag, keyed by private objects.
 */
package cn.com.norverio.ppg.upalert;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.sql.SQLException;

/**
 * Test proxylet that adds a sequence number header and a missing
 * Content-Length header to requests.
 */
public class TestUPAlertProxylet
		implements
			StreamedHttpRequestProxylet,
			ProxyletConfigListener {

	private SeqDbAdapter dbm = null;

	public static final int DB_UPTABLE = 255;
	public static final String X_UP_PROXY_PUSH_SEQ = "X-Up-Proxy-Push-Seq";
	/**
	 * Static, so the count runs across all instances of the class; it only labels debug lines.
	 */
	private static int count = 0;

	/**
	 * initialize this proxylet by retrieving local objects.
	 * 
	 * @param config
	 *            the config used by this proxylet
	 * @throws ProxyletException
	 */
	public void init(ProxyletConfig config) throws ProxyletException {
	
		 // accept and the request callbacks log through this context, so init must run before
		 // them.
		 this.ctx = config.getProxyletContext();

	}

	/**
	 * release all resources this proxylet initialized in the init method.
	 */
	public void destroy() {
	} // destroy()
	private ProxyletContext ctx;
	private String upalertsUas;

	/**
	 * the info string for this proxylet.
	 */
	public String getProxyletInfo() {
		return getClass().getName();
	} // getProxyletInfo()

	/**
	 * the accept method of this proxylet to detect which requests should
	 * trigger it.
	 * 
	 * @param prolog
	 *            HttpRequestProlog representing this request
	 * @param headers
	 *            HttpHeaders representing this request headers
	 * @return the accept mode
	 */
	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {

		// A session without a remote id returns 0; every other request returns 3.
		if (prolog.getSession().getRemoteId() == null) {
			if (ctx.isDebugEnabled())
				ctx.debug("TestUPAlert proxylet: the remoteid is null!!!!");
			return 0;
		}

		return 3;
	} // accept()

	// ////////////////////////////////////////////////////////////////
	// REQUEST
	// ////////////////////////////////////////////////////////////////

	public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers)
			throws ProxyletException {

		count++;

		String content_length = headers.getHeader("Content-Length");
		if (null == content_length) {
			if (ctx.isDebugEnabled())
				ctx
						.debug(count
								+ "  the content-length is null");
		} else {
			if (ctx.isDebugEnabled())
				ctx.debug(count
						+ "  the content-length:" + content_length);
		}

		String seq = headers.getHeader(X_UP_PROXY_PUSH_SEQ);
		ctx.debug("########TEST HEAD seq=" + seq);
		// An existing header is left unchanged, so a value sent by the client wins over the fixed
		// "111" added below.
		if (null != seq) {
			if (ctx.isDebugEnabled())
				ctx
						.debug("TestUPAlert:seq number already exists in header,the number :"
								+ seq);
			return 10000;
		}

		if (ctx.isDebugEnabled())
			ctx
					.debug("TestUPAlert: add a seq number in header");

		headers.addHeader(X_UP_PROXY_PUSH_SEQ, "111");

		return 10000;

	} // doRequestHeaders()

	public void doRequestBody(HttpBody body, boolean lastBlock)
			throws ProxyletException {

		// The length is computed only on the last block, when the whole body is present. For
		// example, a 42-byte body gives the header value "42".
		if (lastBlock) {
			String content_length = "" + body.getContent().length;
			String old_content_length = body.getRequest().getHeaders().getHeader("Content-Length");
			// A Content-Length that the client already sent is kept as it is and only logged.
			if (null == old_content_length) {
				if (ctx.isDebugEnabled())
					ctx
							.debug(count
									+ "  the content-length is null,add by Jordan's Proxylet:" + content_length);
				body.getRequest().getHeaders().addHeader("Content-Length", content_length);
			} else {
				if (ctx.isDebugEnabled())
					ctx.debug(count
							+ "  the content-length:" + old_content_length);
			}
		}

	} // doRequestBody()

	public void configEvent(ProxyletConfigEvent event) throws ProxyletException {

	} // configEvent()

	// //////////////////////////////////////
	// CONSTANTS
	private static final Object SEQ_KEY = new Object();
	/**
	 * Fresh Object instances used as session keys compare by identity, so no string key set
	 * elsewhere can equal them.
	 */
	private static final Object REMOVE_FLAG_KEY = new Object();

	// //////////////////////////////////////
	// PRIVATE HELPER
	private void updateSeqNumber(String clid, int seq, HttpSession session)
			throws SQLException, DbaseException {
		Integer i = (Integer) session.getAttribute(SEQ_KEY);
		// The database is written only when the seq differs from the session copy. With 5 cached,
		// seq 5 does nothing; seq 6 caches 6 and stores a record with seq "6".
		if (i == null || i.intValue() != seq) {
			Integer iseq = new Integer(seq);
			session.setAttribute(SEQ_KEY, iseq);
			if (ctx.isDebugEnabled()) {
				ctx.debug("UPAlertProxylet: updating seq "
						+ seq + " in fastcache");
			}
			UpSeqInformation upSeq = new UpSeqInformation();
			upSeq.setClid(clid);
			upSeq.setSeq(seq + "");
			dbm.setUpSeq(upSeq);
		}
	} // updateSeqNumber()

	private void removeSeqNumber(String clid, HttpSession session)
			throws SQLException, DbaseException {
		// The flag is set on the first call in a session, so later calls skip the log line.
		if (session.getAttribute(REMOVE_FLAG_KEY) == null) {
			if (ctx.isDebugEnabled()) {
				ctx.debug("UPAlertProxylet: removing any seq from fastcache");
			}
			session.setAttribute(REMOVE_FLAG_KEY, REMOVE_FLAG_KEY);
		}
	} // removeSeqNumber()

} // TestUPAlertProxylet
