/*
 * Tests UPAlertConverter on pushes built from the sample PAP files, with the handset's sequence
 * number and user agent first stored by running UPAlertProxylet's request side. With a stored
 * sequence an SI becomes an uplanet alert carrying the next number, and without one it becomes an
 * SL or nothing. forward is checked against a local HTTP server that records what it receives and
 * answers with the status field. Every test uses its own dbase.root.
 */
package cn.com.norverio.ppg.upalert;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.ppg.util.PushConverterException;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UPAlertConverterTest {

	static final String NUM = "8613312345678", UA = "UP.Browser/6.2.3";

	@TempDir
	File dir;

	HttpServer server;

	String got;

	int status = 200;

	@BeforeEach
	void setUp() {
		// Sequence numbers stored in the file-based mode go under this per-test directory, so
		// tests do not see each other's numbers.
		System.setProperty("dbase.root", dir.getPath());
	}

	@AfterEach
	void tearDown() {
		if (server != null)
			server.stop(0);
	}

	static ProxyletConfig config(String props) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(props));
		return new ProxyletConfig(p);
	}

	// the request side of UPAlertProxylet: the handset sends sequence number 7
	static void store(ProxyletConfig cfg, String num, String ua) throws Exception {
		UPAlertProxylet px = new UPAlertProxylet();
		px.init(cfg);
		HttpHeaders h = new HttpHeaders();
		h.addHeader("User-Agent", ua);
		h.addHeader("X-Up-Proxy-Push-Seq", "7");
		HttpRequestProlog pr = new HttpRequestProlog(new HttpSession(num), "http://wap.example.com/");
		// The user agent is only accepted here because the stored entry needs both the UA and the
		// sequence "7" that the converter counts on from.
		assertEquals(3, px.accept(pr, h));
		px.doRequestHeaders(pr, h);
	}

	// the push the PPG builds from a sample PAP submission
	static PushMessage push(String file) throws Exception {
		Multipart m = new Multipart("multipart/related; boundary=asdlfkjiurwghasf",
				Files.readAllBytes(Paths.get("examples", file)));
		return new PushMessage(m.getPart(0).getData(), m.getPart(1));
	}

	static Multipart.Part convert(UPAlertConverter c, PushMessage p, String num) throws Exception {
		// A clone is converted so the PushMessage's original part stays as it was for the next
		// conversion or forward.
		return c.convert(num, num, (Multipart.Part) p.getOriginalContent().clone());
	}

	String url() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				got = x.getRequestHeaders().getFirst("Content-Type") + new String(x.getRequestBody().readAllBytes());
				// -1 tells HttpExchange that the response has no body, and status lets a test
				// return 500 instead of 200.
				x.sendResponseHeaders(status, -1);
				x.close();
			}
		});
		server.start();
		// The context "/" catches any path, so the /ppg suffix only has to appear in the forward
		// URL.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ppg";
	}

	@Test
	void convertsSiToAlertWithNextSeq() throws Exception {
		ProxyletConfig cfg = config("");
		store(cfg, NUM, UA);
		UPAlertConverter c = new UPAlertConverter(cfg);
		PushMessage p = push("si-push.txt");
		Multipart.Part r = convert(c, p, NUM);
		assertEquals("application/vnd.uplanet.alert-wbxml", r.getContentType());
		assertEquals("http://wap.example.com/news.wml", r.getHeader("x-up-proxy-request-uri"));
		// Each conversion uses the next number and keeps it, so after 7 the first call gives 8 and
		// the second 9.
		assertEquals("8", r.getHeader("x-up-proxy-push-seq"));
		assertEquals("9", convert(c, p, NUM).getHeader("x-up-proxy-push-seq"));
	}

	@Test
	void forwardsPushForOneAddress() throws Exception {
		ProxyletConfig cfg = config("Push.forwardUrl=" + url());
		store(cfg, NUM, UA);
		UPAlertConverter c = new UPAlertConverter(cfg);
		PushMessage p = push("si-push.txt");
		convert(c, p, NUM);
		// 1001 is the code expected for a forward the server accepted. The body must carry only
		// the address passed in, not the push's second address.
		assertEquals(1001, c.forward(p, p.getAddress(0)));
		assertTrue(got.startsWith("multipart/related"));
		assertTrue(got.indexOf("WAPPUSH=+" + NUM + "/") > 0);
		assertEquals(-1, got.indexOf("8618912345678"));
		assertTrue(got.indexOf("text/vnd.wap.si") > 0);
		assertTrue(got.indexOf(">Today's news</indication>") > 0);
	}

	@Test
	void alertHrefToHeaderAndLabelIntoWbxml() throws Exception {
		ProxyletConfig cfg = config("");
		store(cfg, NUM, UA);
		Multipart.Part r = convert(new UPAlertConverter(cfg), push("alert-push.txt"), NUM);
		assertEquals("http://wap.example.com/mail.wml", r.getHeader("x-up-proxy-request-uri"));
		// The bytes are read as ISO-8859-1 so each byte becomes one char, and the label text must
		// appear inside the expected WBXML.
		assertEquals("\001\u00a2\000j\000\u0085\005\003You have new mail\000\006\003\000\013\001",
				new String(r.getData(), "ISO-8859-1"));
	}

	@Test
	void slWithoutSeqElseNull() throws Exception {
		ProxyletConfig cfg = config("");
		UPAlertConverter c = new UPAlertConverter(cfg);
		PushMessage p = push("si-push.txt");
		Multipart.Part r = convert(c, p, NUM);
		// Without a stored sequence number the SI is turned into an SL that keeps the href.
		assertTrue(r.getContentType().startsWith("text/vnd.wap.sl"));
		assertTrue(new String(r.getData()).indexOf("<sl href=\"http://wap.example.com/news.wml\"") > 0);
		Multipart.Part si = (Multipart.Part) p.getOriginalContent().clone();
		si.removeHeader("cu-send-type");
		// Without the cu-send-type header the converter returns null. With a sequence stored, a
		// non-SI content type also gives null.
		assertNull(c.convert(NUM, NUM, si));
		store(cfg, NUM, UA);
		si.setContentType("text/plain");
		assertNull(c.convert(NUM, NUM, si));
	}

	static Multipart.Part si(String attributes, String text) throws Exception {
		String xml = "<si><indication " + attributes + ">" + text + "</indication></si>";
		Multipart.Part si = new Multipart("text/vnd.wap.si", xml.getBytes("UTF-8")).getPart(0);
		// cu-send-type must be present for the converter to act on the part.
		si.setHeader("cu-send-type", "1");
		return si;
	}

	@Test
	void siValuesReachSlAndAlertAsText() throws Exception {
		ProxyletConfig cfg = config("");
		UPAlertConverter c = new UPAlertConverter(cfg);
		String sl = new String(c.convert(NUM, NUM, si("href=\"http://a/?x=1&amp;y=2\" action=\"signal-high\"", "hi"))
				.getData(), "UTF-8");
		// The href's &amp; must stay escaped in the SL, and the action is copied over.
		assertTrue(sl.indexOf("<sl href=\"http://a/?x=1&amp;y=2\" action=\"signal-high\">") > 0, sl);
		// the next SI has no action of its own
		sl = new String(c.convert(NUM, NUM, si("href=\"http://a/b\"", "hi")).getData(), "UTF-8");
		assertTrue(sl.indexOf("<sl href=\"http://a/b\">") > 0, sl);
		store(cfg, NUM, UA);
		// On the alert path the entities are unescaped, and the text must appear as plain
		// characters between the bytes \003 and \000.
		Multipart.Part r = c.convert(NUM, NUM, si("href=\"http://a/b\"", "Tom&amp;Jerry &lt;\"3\""));
		assertTrue(new String(r.getData(), "UTF-8").indexOf("\003Tom&Jerry <\"3\"\000") > 0);
	}

	@Test
	void blacklistedUaRefusedInRdbMode() throws Exception {
		// nanoTime gives each run its own in-memory H2 database. The connection held open here
		// keeps it alive until the finally block closes it.
		String url = "jdbc:h2:mem:conv" + System.nanoTime();
		Connection db = DriverManager.getConnection(url, "sa", "");
		try {
			db.createStatement().execute("RUNSCRIPT FROM 'src/main/resources/tab_seq.sql'");
			ProxyletConfig cfg = config("UPAlert.tag=rdb\nUPAlert.driver=org.h2.Driver\nUPAlert.uid=sa\n"
					+ "UPAlert.isForbiddenByUa=true\nUPAlert.uaBlackList=nokia6600.*\\n# x\\nsamsung.*\nUPAlert.url=" + url);
			store(cfg, NUM, "Nokia6600/1.0");
			store(cfg, "8618912345678", UA);
			UPAlertConverter c = new UPAlertConverter(cfg);
			PushMessage p = push("si-push.txt");
			try {
				convert(c, p, NUM);
				fail("blacklisted UA converted");
			} catch (PushConverterException e) {
				// The lower-case pattern must match "Nokia6600/1.0", and the refusal is reported
				// as code 3006. A number stored with an allowed UA still converts normally.
				assertEquals(3006, e.getCode());
			}
			assertEquals("8", convert(c, p, "8618912345678").getHeader("x-up-proxy-push-seq"));
		} finally {
			db.close();
		}
	}

	@Test
	void forwardWithoutSeqOrUrlOrNot200() throws Exception {
		ProxyletConfig cfg = config("Push.forwardUrl=" + url());
		status = 500;
		UPAlertConverter c = new UPAlertConverter(cfg);
		PushMessage p = push("si-push.txt");
		convert(c, p, NUM);
		// With no sequence stored, forward returns -1 without making a request, so got stays null.
		assertEquals(-1, c.forward(p, p.getAddress(0)));
		assertNull(got);
		store(cfg, NUM, UA);
		convert(c, p, NUM);
		try {
			c.forward(p, p.getAddress(0));
			// Once a sequence is stored the request is made, and the 500 answer must come back as
			// an IOException.
			fail("status 500 not reported");
		} catch (IOException e) {
		}
		c = new UPAlertConverter(config(""));
		convert(c, p, NUM);
		assertEquals(-1, c.forward(p, p.getAddress(0)));
		// A config without Push.forwardUrl gives -1, and an unusable URL "ab" gives 0.
		c = new UPAlertConverter(config("Push.forwardUrl=ab"));
		convert(c, p, NUM);
		assertEquals(0, c.forward(p, p.getAddress(0)));
		// the other address has no sequence number of its own
		assertEquals(-1, c.forward(p, p.getAddress(1)));
	}
}
