/*
 * Runs AddDeliverMethodProxylet over a PAP multipart/related request and parses the rewritten XML
 * part to read the quality-of-service attributes it holds. Each request carries a push message
 * with one address and a plain-text second part, which must come through unchanged.
 */
package cn.com.norverio.ppg.pxlets;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.utils.Multipart;
import com.caltarex.ppg.dtd.ClientAddress;
import com.caltarex.ppg.pap.PAPParser;
import com.caltarex.ppg.pap.beans.PAPBean;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.*;
import java.util.Properties;
import org.junit.jupiter.api.Test;

public class AddDeliverMethodProxyletTest {
	static final String CT = "multipart/related; boundary=B";

	static HttpRequest req(String ct, String pap) {
		HttpHeaders h = new HttpHeaders();
		h.addHeader("Content-Type", ct);
		String body = "--B\r\nContent-Type: application/xml\r\n\r\n<?xml version=\"1.0\"?>\n<pap><push-message push-id=\"p1\">"
				+ pap + "<address address-value=\"WAPPUSH=+8613312345678/TYPE=PLMN@ppg\"/></push-message></pap>"
				+ "\r\n--B\r\nContent-Type: text/plain\r\n\r\nhello\r\n--B--\r\n";
		return new HttpRequest(new HttpRequestProlog(new HttpSession("86133"), "/pap"), h, body.getBytes());
	}

	static AddDeliverMethodProxylet init() throws Exception {
		Properties p = new Properties();
		// init must take the local country code from this key, since the test reads it back from
		// the static ClientAddress.
		p.setProperty("msisdnResolver.localCountryCode", "86");
		AddDeliverMethodProxylet x = new AddDeliverMethodProxylet();
		x.init(new ProxyletConfig(p));
		return x;
	}

	static PAPBean qos(HttpRequest r) throws Exception {
		Multipart m = new Multipart(CT, r.getBody().getContent());
		// The second part is checked on every parse, so the rewrite must leave the content part in
		// place.
		assertEquals("hello", new String(m.getPart(1).getData()));
		byte[] b = m.getPart(0).getData();
		return new PAPParser().parse(b, 0, b.length).getBean("quality-of-service");
	}

	@Test
	void addsDefaultQos() throws Exception {
		AddDeliverMethodProxylet x = init();
		assertEquals("86", ClientAddress.getLocalCountryCode());
		HttpRequest r = req(CT, "");
		// accept returns 3 for multipart/related requests and 0 for the form type tested below,
		// and doRequest returns 10001 whether or not it changed the body.
		assertEquals(3, x.accept(r.getProlog(), r.getHeaders()));
		assertEquals(10001, x.doRequest(r));
		PAPBean q = qos(r);
		// With no quality-of-service element in the PAP, each of these defaults is expected to be
		// added.
		assertEquals("high", q.get("priority"));
		assertEquals("unconfirmed", q.get("delivery-method"));
		assertEquals("GSM", q.get("network"));
		assertEquals("false", q.get("network-required"));
		assertEquals("CSD", q.get("bearer"));
		assertEquals("false", q.get("bearer-required"));
		assertEquals(2, x.getCounters().length);
	}

	@Test
	void leavesOthersAlone() throws Exception {
		AddDeliverMethodProxylet x = init();
		// An existing element keeps its own values, and no bearer is added to it.
		HttpRequest r = req(CT, "<quality-of-service priority=\"low\" delivery-method=\"confirmed\"/>");
		x.doRequest(r);
		PAPBean q = qos(r);
		assertEquals("low", q.get("priority"));
		assertEquals("confirmed", q.get("delivery-method"));
		assertNull(q.get("bearer"));
		r = req("application/x-www-form-urlencoded", "");
		assertEquals(0, x.accept(r.getProlog(), r.getHeaders()));
		r = req(CT, "<unclosed>");
		// A copy is taken before the call so the test can prove that XML which does not parse
		// leaves the body exactly as it was.
		byte[] before = (byte[]) r.getBody().getContent().clone();
		assertEquals(10001, x.doRequest(r));
		assertArrayEquals(before, r.getBody().getContent());
	}
}
