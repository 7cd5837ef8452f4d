/*
 * Tests UPAlertProxylet, which stores the push sequence number sent by an accepted handset, resets
 * it to "0" in the response and removes it for requests it does not accept. The same cases run in
 * file mode under a per-test dbase.root and in rdb mode against a shared H2 database. Tests read
 * the stored value through the static alertSeqPool, and tearDown clears it so that the next init
 * builds a new pool for its mode.
 */
package cn.com.norverio.ppg.upalert;

import static org.junit.jupiter.api.Assertions.*;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.http.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.sql.*;
import java.util.Properties;
import java.util.concurrent.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class UPAlertProxyletTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database when its last connection closes, so rows
	 * written by the proxylet stay readable.
	 */
	static final String DB = "jdbc:h2:mem:pxseq;DB_CLOSE_DELAY=-1";
	static final String RDB = "UPAlert.tag=rdb\nUPAlert.driver=org.h2.Driver\nUPAlert.url=" + DB + "\n";
	static final String UA = "UP.Browser/6.2";
	static final String N = "8613312345678";
	@TempDir
	File dir;
	UPAlertProxylet p;

	@BeforeEach
	void setUp() {
		System.setProperty("dbase.root", dir.getPath());
	}

	@AfterEach
	void tearDown() {
		UPAlertProxylet.alertSeqPool = null;
		System.clearProperty("dbase.root");
	}

	void init(String cfg) throws Exception {
		Properties c = new Properties();
		// The defaults come first so keys in cfg override them; for example "Wap Agent" replaces
		// the application name PPG.
		c.load(new StringReader("UPAlert.UserAgents=UP.Browser Nokia\napplication.name=PPG\n" + cfg));
		p = new UPAlertProxylet();
		p.init(new ProxyletConfig(c));
	}

	void table() throws Exception {
		Connection c = DriverManager.getConnection(DB, "sa", "");
		// Dropping everything first gives each test an empty table, because the database outlives
		// the test.
		c.createStatement().execute("DROP ALL OBJECTS");
		c.createStatement().execute("RUNSCRIPT FROM 'src/main/resources/tab_seq.sql'");
		c.close();
	}

	int req(HttpSession s, String ua, String seq) throws Exception {
		HttpHeaders h = new HttpHeaders();
		if (ua != null)
			h.addHeader("User-Agent", ua);
		if (seq != null)
			h.addHeader("X-Up-Proxy-Push-Seq", seq);
		HttpRequest r = new HttpRequest(new HttpRequestProlog(s, "http://wap.example.com/"), h, new byte[0]);
		int a = p.accept(r.getProlog(), h);
		// Headers and body are only processed when the request is accepted, in the same order as a
		// real request.
		if (a != 0) {
			p.doRequestHeaders(r.getProlog(), h);
			p.doRequestBody(r.getBody(), true);
		}
		return a;
	}

	String resp(HttpSession s) throws Exception {
		HttpResponseProlog r = new HttpResponseProlog(s, 200, "OK");
		HttpHeaders h = new HttpHeaders();
		if (p.accept(r, h) != 0)
			p.doResponseHeaders(r, h);
		return h.getHeader("X-Up-Proxy-Push-Seq");
	}

	UpSeqInformation get() throws Exception {
		// The adapter is returned to the pool in finally, even when getUpSeq throws.
		SeqDbAdapter d = (SeqDbAdapter) UPAlertProxylet.alertSeqPool.acquire();
		try {
			return d.getUpSeq(N);
		} finally {
			UPAlertProxylet.alertSeqPool.release(d);
		}
	}

	String seq() throws Exception {
		UpSeqInformation u = get();
		return u == null ? null : u.getSeq();
	}

	@Test
	void fsStoresSeqAndResponseResetsIt() throws Exception {
		init("");
		HttpSession s = new HttpSession(N);
		assertEquals(3, req(s, UA, "7"));
		assertEquals("7", seq());
		assertEquals("0", resp(s));
		assertEquals("0", seq());
	}

	@Test
	void rdbStoresRowAndResponseResetsIt() throws Exception {
		table();
		init(RDB + "UPAlert.uid=sa\n");
		HttpSession s = new HttpSession(N);
		assertEquals(3, req(s, "Nokia6230/2.0", "7"));
		UpSeqInformation u = get();
		assertEquals("7", u.getSeq());
		// In rdb mode the UA is stored in lower case and the version is the text after the slash.
		assertEquals("nokia6230/2.0", u.getUa());
		assertEquals("2.0", u.getVersion());
		assertEquals("0", resp(s));
		u = get();
		assertEquals("0", u.getSeq());
		assertEquals("nokia6230/2.0", u.getUa());
	}

	@Test
	void requestNotAcceptedRemovesSeq() throws Exception {
		init("");
		// Pairs of UA and sequence: a known UA without a sequence, a sequence without a UA, and an
		// unknown UA. Each one must remove the "5" stored just before it and get no header in the
		// response.
		String[] h = { UA, null, null, "7", "Opera/9", "7" };
		for (int i = 0; i < h.length; i += 2) {
			req(new HttpSession(N), UA, "5");
			assertEquals("5", seq());
			HttpSession s = new HttpSession(N);
			req(s, h[i], h[i + 1]);
			assertNull(resp(s));
			assertNull(seq(), "case " + i);
		}
		// Under another application name, unknown UAs are dropped only when UPAlert.wapAll is
		// false; by default "Opera/9" is accepted and its 6 is stored.
		init("application.name=Wap Agent\nUPAlert.wapAll=false\n");
		req(new HttpSession(N), "Opera/9", "6");
		assertNull(seq());
		init("application.name=Wap Agent\n");
		req(new HttpSession(N), "Opera/9", "6");
		assertEquals("6", seq());
		table();
		init(RDB + "UPAlert.uid=sa\n");
		HttpSession s = new HttpSession(N);
		req(s, UA, "5");
		// The unaccepted request deletes the row, and the pending response for s then stores "0"
		// in a new row.
		req(new HttpSession(N), "Opera/9", "7");
		assertNull(seq());
		// the first request's response stores the reset number in a new row
		assertEquals("0", resp(s));
		assertEquals("0", seq());
	}

	@Test
	void echoedZeroIsSkipped() throws Exception {
		init("");
		HttpSession s = new HttpSession(N);
		req(s, UA, "7");
		resp(s);
		// A "0", which is what the response sent back, is not accepted, so the stored value stays
		// "0" until a real number arrives.
		assertEquals(0, req(s, UA, "0"));
		assertNull(resp(s));
		assertEquals("0", seq());
		assertEquals(3, req(s, UA, "9"));
		assertEquals("9", seq());
	}

	@Test
	void redirectSendsSeqToCm() throws Exception {
		final ArrayBlockingQueue q = new ArrayBlockingQueue(9);
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", new HttpHandler() {
			public void handle(HttpExchange e) throws IOException {
				e.sendResponseHeaders(200, -1);
				e.close();
				q.add(e.getRequestURI().toString());
			}
		});
		srv.start();
		try {
			init("UPAlert.redirect=true\nUPAlert.CMUriPre=http://127.0.0.1:" + srv.getAddress().getPort() + "/cm?\n");
			req(new HttpSession(N), UA, "4");
			// poll waits up to five seconds for the server to record the URI, so a missing call
			// fails the test instead of hanging it.
			assertEquals("/cm?mdn=" + N + "&seq_id=4", q.poll(5, TimeUnit.SECONDS));
		} finally {
			srv.stop(0);
		}
	}

	@Test
	void rdbWithoutUidFailsInit() throws Exception {
		try {
			// rdb mode without UPAlert.uid must make init throw ProxyletException.
			init(RDB);
			fail("no UPAlert.uid");
		} catch (ProxyletException e) {
		}
	}
}
