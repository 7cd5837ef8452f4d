/*
 * Checks the headers TestUPAlertProxylet adds to a request for a session with a remote id. Each
 * request re-runs init with an empty config.
 */
package cn.com.norverio.ppg.upalert;

import static org.junit.jupiter.api.Assertions.*;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.*;
import java.util.Properties;
import org.junit.jupiter.api.Test;

public class TestUPAlertProxyletTest {
	TestUPAlertProxylet x = new TestUPAlertProxylet();

	HttpRequest req(String id, HttpHeaders h) throws Exception {
		x.init(new ProxyletConfig(new Properties()));
		return new HttpRequest(new HttpRequestProlog(new HttpSession(id), "/f"), h, "a=bc".getBytes());
	}

	@Test
	void addsSeqAndLength() throws Exception {
		HttpRequest r = req("8613312345678", new HttpHeaders());
		HttpHeaders h = r.getHeaders();
		// The session id makes accept return 3, and doRequestHeaders returns 10000 and adds the
		// push sequence "111".
		assertEquals(3, x.accept(r.getProlog(), h));
		assertEquals(10000, x.doRequestHeaders(r.getProlog(), h));
		assertEquals("111", h.getHeader("X-Up-Proxy-Push-Seq"));
		x.doRequestBody(r.getBody(), false);
		// Content-Length is set only on the last body chunk, to the body's byte count: 4 for
		// "a=bc".
		assertNull(h.getHeader("Content-Length"));
		x.doRequestBody(r.getBody(), true);
		assertEquals("4", h.getHeader("Content-Length"));
	}

	@Test
	void keepsHeadersAndNeedsRemoteId() throws Exception {
		HttpHeaders h = new HttpHeaders();
		h.addHeader("X-Up-Proxy-Push-Seq", "7");
		h.addHeader("Content-Length", "99");
		HttpRequest r = req("8613312345678", h);
		x.doRequestHeaders(r.getProlog(), h);
		x.doRequestBody(r.getBody(), true);
		// Headers that are already present keep their values and their order, and no second copy
		// is added.
		assertEquals("X-Up-Proxy-Push-Seq: 7\nContent-Length: 99\n", h.toString());
		r = req(null, new HttpHeaders());
		// With no remote id the request is not accepted.
		assertEquals(0, x.accept(r.getProlog(), r.getHeaders()));
	}
}
