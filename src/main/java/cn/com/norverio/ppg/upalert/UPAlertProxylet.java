/*
 * Tracks the push sequence number that clients send in the X-Up-Proxy-Push-Seq request header and
 * resets it to 0 in the response. doRequestHeaders checks the header and the User-Agent, writes or
 * removes the subscriber's record through a pooled SeqDbAdapter, and saves the number in the
 * session under "REQ_" plus the header name. The response accept and doResponseHeaders then add
 * header value 0, store 0 and save "RESP_" plus the header name. The request accept reads that
 * attribute later. When a sync URL prefix is configured, every recorded number is also queued to
 * one of the SeqsyncThread workers.
 */
package cn.com.norverio.ppg.upalert;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;

import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Tracks the X-Up-Proxy-Push-Seq sequence number of requests, stores it
 * through a pool of {@link SeqDbAdapter}s and resets it in the response.
 */
public class UPAlertProxylet implements StreamedHttpRequestProxylet,
		ProxyletConfigListener, StreamedHttpResponseProxylet {

	/**
	 * Static, so all instances share it. initDB replaces it on each init. Until then it is null,
	 * and both helpers log a warning and skip the write.
	 */
	public static ObjectPool alertSeqPool = null;
	public static final String X_UP_PROXY_PUSH_SEQ = "X-Up-Proxy-Push-Seq";
	private static String agtName = "";
	private static String agt = "";
	
	/**
	 * Static and recomputed by configure. When true it admits every User-Agent and selects version
	 * "1.2" instead of "2.0".
	 */
	private static boolean isWap = false;
	
	private ProxyletContext ctx;
	private String upalertsUas;
	private String cmUriPre;
	private static final Object SEQ_KEY = new Object();
	private static final Object REMOVE_FLAG_KEY = new Object();
	private static int seqsyncThreadCount = 50;
	/**
	 * Filled and started only when UPAlert.redirect is true; otherwise every slot stays null.
	 */
	private SeqsyncThread[] threadGroup = new SeqsyncThread[seqsyncThreadCount];
	/**
	 * Round-robin counter that picks the worker for the next sync URL.
	 */
	private int msgcount = 0;
	private String tag="fs";
	/**
	 * initialize this proxylet by retrieving local objects and registering
	 * for {@link ProxyletConfigListener}.
	 * 
	 * @param config
	 *            the config used by this proxylet
	 * @throws ProxyletException
	 */
	public void init(ProxyletConfig config) throws ProxyletException {
		ctx = config.getProxyletContext();
		// The tag has to be read before initDB, which uses it to choose the storage kind ("rdb" or
		// "fs").
		tag = config.getStringParameter("UPAlert.tag", "fs");

		if (config.getBooleanParameter("UPAlert.redirect", false)) {
			for (int i = 0; i < seqsyncThreadCount; i++) {
				threadGroup[i] = new SeqsyncThread(config);
				threadGroup[i].start();
				// The priority is raised after start to NORM_PRIORITY + 3, which is 8.
				threadGroup[i].setPriority(Thread.NORM_PRIORITY + 3);
			}
		}

		// init db manager
		try {
			// If the pool cannot be built, init fails with a ProxyletException and the listener
			// below is never registered.
			initDB(config);
		} catch (DbaseException e) {
			ctx
					.warn(
							"[com.caltarex.ppg.chinaunicom.UPAlertProxylet.init]can not establish connection with fcdb:\n",
							e);
			throw new ProxyletException(e);
		}

		// Later configuration changes reach configEvent, which runs configure again, so the UA
		// list, sync prefix and wap flags can change without a restart.
		config.registerProxyletConfigListener(this);
		configure(config);

		ctx.warn("[com.caltarex.ppg.chinaunicom.UPAlertProxylet.init]initialized");

	} // init()

	/**
	 * release all resources this proxylet initialized in the init method.
	 */
	public void destroy() {
	} // destroy()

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
			
			if (prolog.getSession().getRemoteId()==null){
				if (ctx.isLogEnabled())
					ctx.log("UPAlertProxylet: mdn is null:remote id="+prolog.getSession().getRemoteId()+",asb_mdn="+prolog.getSession().getAttribute("asb_mdn"));
				return 0;
			}
		// The "RESP_" attribute exists only after doResponseHeaders has run for this session. A
		// value of "-1" declines every later request. A request carrying the same seq as the saved
		// value is skipped. A different seq is saved as the new value and the request is accepted.
		if(prolog.getSession().getAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ)!=null){
			//found previous sequence id
			String prev_id = (String)prolog.getSession().getAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ);
			if("-1".equals(prev_id)){
				return 0;
			}

			if (prev_id.equals(headers.getHeader(X_UP_PROXY_PUSH_SEQ)))
				//seqid same as previous, can skip.
				return 0;
			else{
				prolog.getSession().setAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ,headers.getHeader(X_UP_PROXY_PUSH_SEQ));
				ctx.log("UPAlertProxylet: Can't clear SEQ for "+headers.getHeader("User-Agent"));			
				return 3;
			}
		}
		return 3;
	} // accept()

	// ////////////////////////////////////////////////////////////////
	// REQUEST
	// ////////////////////////////////////////////////////////////////

	public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers)
			throws ProxyletException {
		// The value stays 0 only if the code below fails before parsing. After a database
		// exception it still holds the parsed number, which is saved to "REQ_" and synced below.
		int seqnr = 0;
		String imsi = prolog.getSession().getRemoteId();
		String clid = prolog.getSession().getRemoteId();
		String ua = headers.getHeader("User-Agent", null);

		if (ctx.isDebugEnabled()) {
			ctx.debug("UPAlertProxylet:imsi=" + imsi + ",mdn="
					+ clid + ",ua=" + ua);
		}

		try {
			if (headers.getHeader(X_UP_PROXY_PUSH_SEQ, null) == null) {
				if (ctx.isDebugEnabled()) {
					ctx.debug("UPAlertProxylet: ignoring request (uri="
							+ prolog.getURL() + "): seq number not present in request");
				}
				// Without the header, the stored record is removed at most once per session.
				// "REQ_" is set to "-1", so the response side later saves "RESP_" as "-1".
				removeSeqNumber(imsi, clid,ua,prolog.getSession());
				prolog.getSession().setAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ,"-1");
				return 10000;
			} else {
				seqnr = Integer.parseInt(headers.getHeader(X_UP_PROXY_PUSH_SEQ));
				if (ua == null) {
					if (ctx.isDebugEnabled()) {
						ctx
								.debug("UPAlertProxylet: ignoring request (uri="
										+ prolog.getURL()
										+ "): user agent not provided in the reqest");
					}
					removeSeqNumber(imsi, clid,ua,prolog.getSession());
					prolog.getSession().setAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ,"-1");
					return 10000;
				} else {
					// Both the UA and the configured list are lowercased, so matching ignores
					// case. With the list "abc def", the UA "Def/1.0" matches the token "def". An
					// empty list yields no tokens, so only isWap can admit the request.
					ua = ua.toLowerCase();
					StringTokenizer st = new StringTokenizer(upalertsUas, " ");
					boolean accept = false;
					String uas;
					while (st.hasMoreTokens()) {
						uas = st.nextToken().trim();
						if (ctx.isDebugEnabled()) {
							ctx.debug("UPAlertProxylet: compares UA " + uas
									+ "): user agent: " + ua);
						}
						if (ua.startsWith(uas)) {
							accept = true;
							break;
						}
					}
					// isWap admits the request even when no configured prefix matched.
					if (accept || isWap) {
						if (ctx.isDebugEnabled()) {
							ctx.debug("UPAlertProxylet: accepting request (uri="
									+ prolog.getURL() + ")");
						}
						 if(null==clid){
						 	ctx.debug("UPAlertProxylet: mdn for imsi: "+imsi+"is null, ignoring");
						 	return 10000;
						 }
						// Request-side updates pass isSimple false; the response side passes true
						// when it stores the reset to 0.
						updateSeqNumber(imsi, seqnr, clid ,ua,false,prolog.getSession());
					} else {
						if (ctx.isDebugEnabled()) {
							ctx.debug("UPAlertProxylet: ignoring request (uri="
									+ prolog.getURL() + ")");
						}
						removeSeqNumber(imsi, clid, ua, prolog.getSession());
						prolog.getSession().setAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ,"-1");
						return 10000;
					}
				}
			}
		} catch (DbaseException e) {
			ctx.warn("UPAlertProxylet: could not handle sequence number: " + seqnr
					+ " for clid " + imsi,e);
		} catch (SQLException e) {
			ctx.warn("UPAlertProxylet: could not handle sequence number: " + seqnr
					+ " for clid " + imsi,e);
		}

		prolog.getSession().setAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ,""+seqnr);	
		// An empty UPAlert.CMUriPre turns the sync off. With prefix P, mdn 123 and seq 7, the
		// queued URL is "Pmdn=123&seq_id=7".
		if (!cmUriPre.equalsIgnoreCase("") && clid!=null) {
			try {
				String url = cmUriPre + "mdn=" + clid + "&seq_id=" + seqnr;
				
				// For example, msgcount 123 goes to worker 123 % 50 = 23.
				threadGroup[msgcount % seqsyncThreadCount].submitMessage(url);
				if (ctx.isDebugEnabled()) {
					ctx.debug("UPAlertProxylet: SeqIDSync url=" + url);
				}
				msgcount++;
				// The counter wraps below Integer.MAX_VALUE (2147483647), so it never overflows to
				// a negative value that would give a negative array index.
				if (msgcount >= 2147483000)
					msgcount = 0;
			} catch (Exception ex) {
				ctx.debug("UPAlertProxylet: Process seqsync error!", ex);
			}
		}
		return 10000;
	} // doRequestHeaders()

	public void doRequestBody(HttpBody body, boolean lastBlock)
			throws ProxyletException {
	} // doRequestBody()

	public void configEvent(ProxyletConfigEvent event) throws ProxyletException {
		configure(event.getProxyletConfig());
	} // configEvent()

	// //////////////////////////////////////////////////////////////////
	// PRIVATE HELPER
	private void configure(ProxyletConfig config) {
		// Lowercased once here, so doRequestHeaders only lowercases the UA.
		upalertsUas = config.getStringParameter("UPAlert.UserAgents", "")
				.toLowerCase();
		agt = config.getStringParameter("application.instance", "Wap Agent");
		agtName = config.getStringParameter("application.name", "Wap Agent");		
		isWap = (null!=agtName && agtName.equalsIgnoreCase("Wap Agent"));
		// isWap is true only when application.name equals "Wap Agent" (ignoring case) and
		// UPAlert.wapAll is true. With neither parameter set, both defaults make it true.
		isWap = isWap &&
			config.getBooleanParameter("UPAlert.wapAll", true); // else determine on UserAgents
		cmUriPre = config.getStringParameter("UPAlert.CMUriPre", "");
		if (ctx.isDebugEnabled()) {
			ctx.debug ("UPAlertProxylet: assume wap all " + isWap);
			ctx.debug ("UPAlertProxylet: agent  " + agt + ":" + agtName );
		}
	} // configure()

	private void updateSeqNumber(String imsi, int seq, String clid, String ua,boolean isSimple,
		HttpSession session) throws SQLException, DbaseException {
		if(alertSeqPool==null){
			ctx.warn("[com.caltarex.ppg.chinaunicom.UPAlertProxylet.updateSeqNumber]alertSeqPool is null");
			return;
		}
		// Each acquired adapter is returned to the pool in the finally block. A null from acquire
		// means no adapter was available, and the write is skipped.
		SeqDbAdapter dam = (SeqDbAdapter)alertSeqPool.acquire();
		try{
			if(dam==null){
				ctx.warn("Cann't write Seqence number to Database,pls check ur configuration!");
				return;
			}
			Integer i = (Integer) session.getAttribute(SEQ_KEY);
			// The database is written only when the session copy is missing or differs. For
			// example, a repeated seq 7 for the same session causes no second write.
			if (i == null || i.intValue() != seq) {
				Integer iseq = new Integer(seq);
				session.setAttribute(SEQ_KEY, iseq);
				UpSeqInformation upSeq = new UpSeqInformation();
				upSeq.setClid(clid);
				upSeq.setSeq(seq + "");
				upSeq.setImsi(imsi);
				upSeq.setUa(ua);
				upSeq.setIsSimple(isSimple);
				if (isWap) {
					upSeq.setVersion("1.2");
				} else
					upSeq.setVersion("2.0");
				
				dam.setUpSeq(upSeq);
				// Clearing the flag lets the next removeSeqNumber call in this session write a
				// removal again.
				session.setAttribute(REMOVE_FLAG_KEY, null);
			}
		}finally{
			if(null!=dam)
				alertSeqPool.release(dam);
		}
	} // updateSeqNumber()

	private void removeSeqNumber(String imsi, String clid, String ua, HttpSession session) throws DbaseException, SQLException {
		if(alertSeqPool==null){
			ctx.warn("[com.caltarex.ppg.chinaunicom.UPAlertProxylet.removeSeqNumber]alertSeqPool is null");
			return;
		}
		SeqDbAdapter dam = (SeqDbAdapter)alertSeqPool.acquire();
		try{
			if(null==dam){
				ctx.warn("[com.caltarex.ppg.chinaunicom.UPAlertProxylet.removeSeqNumber]we can not get SeqDbAdapter from alertSeqPool");
				return;
			}
				
			// Removal is written once until updateSeqNumber clears the flag. The record carries
			// seq "-2", the same value UpSeqInformation reports for an empty seq.
			if (session.getAttribute(REMOVE_FLAG_KEY) == null) {
				
				UpSeqInformation upSeq = new UpSeqInformation();
				upSeq.setClid(clid);
				upSeq.setSeq("-2");
				upSeq.setImsi(imsi);
				upSeq.setUa(ua);
				if(isWap)
				upSeq.setVersion("1.2");
				else upSeq.setVersion("2.0");
				
				dam.removeUpSeq(upSeq);
				session.setAttribute(REMOVE_FLAG_KEY, REMOVE_FLAG_KEY);
			}
			
			
		}finally{
			if(null!=dam)
				alertSeqPool.release(dam);
		}
		
	} // removeSeqNumber()

	/**
	 * The response is handled only when the request path saved "REQ_" and no "RESP_" exists yet,
	 * so the reset runs once per session.
	 */
	public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
			if (prolog.getSession().getRemoteId()==null) return 0;
			if (prolog.getSession().getAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ)==null) return 0;
			if (prolog.getSession().getAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ)!=null)
				return 0;
			return 3;
	}

	public int doResponseHeaders(HttpResponseProlog prolog, HttpHeaders headers)
			throws ProxyletException {
			String seq_str=(String)prolog.getSession().getAttribute("REQ_"+X_UP_PROXY_PUSH_SEQ);
			String mdn = prolog.getSession().getRemoteId();
			if (ctx.isDebugEnabled())
				ctx.log("UPAlertProxylet: Reseting sequence number for  " + mdn);
			int seq_num=-1;
			try{
				// A missing or unparsable value leaves seq_num at -1, as does the stored "-1", so
				// these cases take the else branch.
				seq_num = Integer.parseInt(seq_str);
			}catch(Exception ex){}
		
			if(-1!=seq_num){
				// The reset is sent to the client as the header value "0", and the same 0 is
				// stored with a null UA and isSimple true.
				headers.addHeader("X-Up-Proxy-Push-Seq", "0");
				String imsi = prolog.getSession().getRemoteId();
				try {
					updateSeqNumber (imsi, 0, mdn, null,true,prolog
							.getSession());
				} catch (Exception e) {
					ctx
							.warn(
									"[com.caltarex.ppg.chinaunicom.UPAlertProxylet.doResponseHeaders]error:\n",
									e);
				}
				// Saving "RESP_" makes the response accept decline from now on and lets the
				// request accept compare later sequence numbers against "0".
				prolog.getSession().setAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ, "0");
			}
			else{
				ctx.log("seq="+seq_num);
				prolog.getSession().setAttribute("RESP_"+X_UP_PROXY_PUSH_SEQ,"-1");
			}
			return 10000;
	}
	
	public void doResponseBody(HttpBody body, boolean lastBlock)
			throws ProxyletException {
	}

    /**
     * Builds one template SeqDbAdapter and wraps it in the shared pool. With tag "rdb" the JDBC
     * settings come from the UPAlert.* parameters; with "fs" the adapter is built from the context
     * alone.
     */
    private void initDB (ProxyletConfig cfg ) 
        throws ProxyletException,DbaseException {
    	SeqDbAdapter adapter = null;
    	if(tag.equals("rdb")){
    		JdbcCfg mycfg = new JdbcCfg();
            String v = cfg.getStringParameter ("UPAlert.driver", "");
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]driver=="+v);
            mycfg.setDriver (v);

            v = cfg.getStringParameter ("UPAlert.url", "");
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]url=="+v);
            mycfg.setUrl (v);

            // Unlike the other settings, uid is read without a default.
            v = cfg.getStringParameter ("UPAlert.uid");
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]User=="+v);
            mycfg.setUser (v);

            v = cfg.getStringParameter ("UPAlert.pwd", "");
            mycfg.setPassword (v);
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]password==******");

            // Both the login timeout and the query timeout default to 10 when not configured.
            int connTimeOut = cfg.getIntParameter("UPAlert.connTimeOut", 10);
            mycfg.setLoginTimeout(connTimeOut);
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]connTimeOut=="+connTimeOut);
            int timeOut = cfg.getIntParameter("UPAlert.timeOut", 10);
            mycfg.setTimeOut(timeOut);
            if(ctx.isDebugEnabled())
            	ctx.debug("[UPAlertProxylet:init:initDB::]timeOut=="+timeOut);
            adapter = new SeqDbAdapter(mycfg,tag,ctx);    	
    	}else if (tag.equals("fs")){
    		adapter = new SeqDbAdapter(ctx);
    	}
    	
        int maxConns = cfg.getIntParameter ("UPAlert.maxconns", 0);
        if(ctx.isDebugEnabled())
        	ctx.debug("[UPAlertProxylet:init:initDB::]maxconns=="+maxConns);

        // A positive UPAlert.maxconns is passed to the pool as its size. The default 0 uses the
        // constructor that takes only the adapter.
        if (maxConns > 0)
        	alertSeqPool = new ObjectPool(adapter,maxConns);
        else alertSeqPool = new ObjectPool (adapter);

    }
} // UPAlertProxylet
