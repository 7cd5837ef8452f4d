/*
 * Tests CtPushMessageAuthorizer with the IsmapClient singleton answering from a scripted
 * AuthPriceRespMessage, or with none set. validate and auth run in that order, and on success they
 * store the serialized ISMP request and answer as message attributes. The CDR written when
 * PushHandler fires push finished is read back from System.out, which setUp captures. The ISMP
 * table file maps the prefix 86133 to ISMP-GZ, so only the first of the two addresses has an ISMP
 * server.
 */
package com.caltarex.ppg.main;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.utils.Multipart;
import alcatel.tess.hometop.gateways.utils.Traces;

import cn.com.norverio.ismap.IsmapClient;
import cn.com.norverio.ismap.pdu.AAAMessageSerializer;
import cn.com.norverio.ismap.pdu.AuthPriceCnfmReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;

import com.caltarex.ppg.dtd.Initiator;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.proxylet.ProxyletConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CtPushMessageAuthorizerTest {

	static final String A = "SPID=sp1,SERVICEID=S1,PRODUCTID=P1";
	static final String REQ = CtPushMessageAuthorizer.ATTR_AUTH_PRICE_REQ;
	static final String RESP = CtPushMessageAuthorizer.ATTR_AUTH_PRICE_RESP;

	@TempDir
	File dir;
	PrintStream sysOut = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	CtPushMessageAuthorizer auth = new CtPushMessageAuthorizer();
	PushHandler handler = new PushHandler("ppg1");
	IsmapClient ismap = IsmapClient.getInstance();

	@BeforeEach
	void setUp() throws Exception {
		File f = new File(dir, "ismp.properties");
		FileWriter w = new FileWriter(f);
		w.write("86133=ISMP-GZ\n");
		w.close();
		// This property has to be set before auth.init so the authorizer finds the table file.
		System.setProperty("enum.ismp.table", f.getPath());
		auth.init(new ProxyletConfig(new Properties()));
		auth.setPushHandler(handler);
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void tearDown() {
		System.setOut(sysOut);
		System.clearProperty("enum.ismp.table");
		// The singleton outlives each test, so its answer is cleared here. With no answer set, a
		// call for ISMP-GZ is refused.
		ismap.setAnswer(null);
	}

	/** A push to 8613312345678 (ISMP-GZ) and 8618912345678 (no ISMP server), with NAME=value attributes. */
	PushMessage push(String attrs) throws Exception {
		String c = "<pap><push-message push-id=\"id-0001@sp.example.com\" sender-address=\"sp\">"
				+ "<address address-value=\"WAPPUSH=+8613312345678/TYPE=PLMN@ppg\"/>"
				+ "<address address-value=\"WAPPUSH=+8618912345678/TYPE=PLMN@ppg\"/></push-message></pap>";
		PushMessage p = new PushMessage(c.getBytes(), new Multipart("text/vnd.wap.si", "<si/>".getBytes()).getPart(0));
		String[] a = attrs.split(",");
		for (int i = 0; i < a.length; i++) {
			int eq = a[i].indexOf('=');
			// Entries without '=' after the first character are skipped, which lets "" stand for
			// no attributes.
			if (eq > 0)
				p.setAttribute(a[i].substring(0, eq), a[i].substring(eq + 1));
		}
		return p;
	}

	boolean auth(PushMessage p, int i, boolean gateway) {
		Initiator in = new Initiator("sp");
		in.setGateway(gateway);
		// && skips auth when validate fails.
		return auth.validate(in, p) && auth.auth(in, p, i);
	}

	/** Fires push finished; the fields of the CDR written, null when none. */
	String[] finish(PushMessage p, int status) {
		out.reset();
		handler.getEventManager().firePushFinished(p, status, null, status, 0);
		String s = out.toString();
		int at = s.indexOf("PUSH");
		if (at < 0)
			return null;
		String line = s.substring(at, s.indexOf('\n', at)).trim();
		// The five characters skipped are "PUSH" and a marker that must also end the line. Passing
		// -1 to split keeps trailing empty fields, so the count of 45 holds.
		String[] f = line.substring(5).split("\\|", -1);
		assertEquals(45, f.length);
		assertEquals(line.charAt(4), line.charAt(line.length() - 1));
		return f;
	}

	static String pick(String[] f, String ix) {
		String[] a = ix.split(" ");
		StringBuffer sb = new StringBuffer(f[Integer.parseInt(a[0])]);
		for (int i = 1; i < a.length; i++)
			sb.append('|').append(f[Integer.parseInt(a[i])]);
		return sb.toString();
	}

	static Object restore(PushMessage p, String name) throws Exception {
		// Attributes hold the serialized bytes as an ISO8859-1 string, which maps each char back
		// to one byte.
		byte[] b = p.getAttribute(name).getBytes("ISO8859-1");
		return AAAMessageSerializer.deSerialize(b, 0, b.length, Traces.def);
	}

	static AuthPriceRespMessage answer(int code, int party, int cnfm) {
		AuthPriceRespMessage r = new AuthPriceRespMessage();
		r.setResultCode(code);
		r.setChargePartyType(party);
		r.setNeedCnfm(cnfm);
		r.setOaFeeType(1);
		r.setOaMoney(10);
		r.setOaUserType(5);
		r.setDaMoney(20);
		r.setDaUserType(6);
		r.setFaFeeType(1);
		r.setFaMoney(40);
		r.setFaUserType(7);
		return r;
	}

	@Test
	void paidPushPassesAndWritesCdr() throws Exception {
		ismap.setAnswer(answer(0, 2, 0));
		PushMessage p = push(A + ",LINKID=L9");
		assertTrue(auth(p, 0, false));
		AuthPriceReqMessage req = (AuthPriceReqMessage) restore(p, REQ);
		assertEquals("8613312345678|P1|L9", req.getDaAddress() + "|" + req.getFeatureStr() + "|" + req.getLinkId());
		String[] f = finish(p, 0);
		assertEquals(req.getMsgId(), f[3]);
		// 0 is the paid code and 2 the charge party, and the push id is cut to 12 characters in
		// the record.
		assertEquals("0|ISMP-GZ|8613312345678||sp1|P1|ppg1|2|0|id-0001@sp.e|1", pick(f, "4 8 13 21 22 23 29 33 37 40 44"));
	}

	@Test
	void refusedPushGivesFailedRecord() throws Exception {
		int n = ismap.getAuthPriceCount();
		PushMessage p = push(A + ",LINKID=L9");
		assertFalse(auth(p, 0, false));
		// The refused request still counts as one ISMP call.
		assertEquals(n + 1, ismap.getAuthPriceCount());
		assertNull(p.getAttribute("USER_CHARGE_TYPE"));
		AuthPriceReqMessage req = (AuthPriceReqMessage) restore(p, REQ);
		FailedPushCDRRecord r = new FailedPushCDRRecord();
		r.setAuthPrice(req, (AuthPriceRespMessage) restore(p, RESP));
		String[] f = r.getRecordString().split("\\|", -1);
		assertEquals(47, f.length);
		assertEquals(req.getMsgId() + "|8613312345678|sp1|P1|L9|0", pick(f, "4 10 15 16 24 42"));
		// the unpaid code in the CDR
		assertEquals("1|9|1", pick(finish(p, 0), "4 37 44"));
	}

	@Test
	void withoutSpAttributesPassesUntouched() throws Exception {
		// Without both the SPID and the SERVICEID plus PRODUCTID attributes, no ISMP call is made
		// and no CDR is written.
		String[] a = { "", "SPID=sp1", "SERVICEID=S1,PRODUCTID=P1" };
		int n = ismap.getAuthPriceCount();
		for (int i = 0; i < a.length; i++) {
			PushMessage p = push(a[i]);
			assertTrue(auth(p, 0, false));
			assertNull(p.getAttribute("SP_ID"));
			assertNull(p.getAttribute(REQ));
			assertNull(finish(p, 0));
		}
		assertEquals(n, ismap.getAuthPriceCount());
	}

	@Test
	void passesWithoutIsmpAnswer() throws Exception {
		int n = ismap.getAuthPriceCount();
		PushMessage p = push(A);
		// Index 1 is the address with no ISMP server, so the push passes with no request.
		assertTrue(auth(p, 1, false));
		assertNull(p.getAttribute(REQ));
		assertNull(finish(p, 0));
		assertEquals(n, ismap.getAuthPriceCount());
		// ISMP failed
		ismap.setAnswer(answer(-1, 2, 0));
		p = push(A);
		assertTrue(auth(p, 0, false));
		assertNull(p.getAttribute(RESP));
		// Result -1 still lets the push through, and the CDR shows 9999 in place of the result.
		assertEquals("9999|0|1|2", pick(finish(p, 0), "4 20 37 44"));
	}

	@Test
	void gatewayInitiatorSkipsIsmp() throws Exception {
		int n = ismap.getAuthPriceCount();
		PushMessage p = push("SPID=sp1,SERVICEID=S1");
		assertTrue(auth(p, 0, true));
		assertNull(p.getAttribute(RESP));
		// A gateway initiator is not sent to ISMP, yet a CDR with 9999 and its service id is still
		// written.
		assertEquals("9999|0|S1|1|3", pick(finish(p, 1), "4 20 23 37 44"));
		assertEquals(n, ismap.getAuthPriceCount());
	}

	@Test
	void paidAnswerChargesTheChargeParty() throws Exception {
		// One entry for each charge party 1 to 4: month fee over info fee from the attributes,
		// then CDR fields 20, 25, 26, 27, 31 and 42.
		String[] exp = { "null/10|1|1|10|5|1|0", "20/null|2|0|20|6|0|0", "null/30|3|0|20|6|0|1", "null/40|4|1|40|7|1|0" };
		for (int t = 1; t <= 4; t++) {
			ismap.setAnswer(answer(0, t, 0));
			PushMessage p = push(A);
			assertTrue(auth(p, 0, false));
			assertEquals(String.valueOf(t), p.getAttribute("USER_CHARGE_TYPE"));
			assertNull(p.getAttribute(CtPushMessageAuthorizer.ATTR_NEED_CONFIRM));
			assertEquals(exp[t - 1], p.getAttribute("MONTH_FEE") + "/" + p.getAttribute("INFO_FEE") + "|"
					+ pick(finish(p, 0), "20 25 26 27 31 42"));
		}
	}

	@Test
	void confirmationCarriesDeliveryStat() throws Exception {
		ismap.setAnswer(answer(0, 2, 1));
		for (int s = 0; s < 2; s++) {
			PushMessage p = push(A);
			assertTrue(auth(p, 0, false));
			// Statuses 0 and 5 are expected to give confirmation stats 0 and 1, sent to ISMP-GZ
			// with the request's msgId.
			String[] f = finish(p, s * 5);
			AuthPriceCnfmReqMessage c = ismap.getLastCnfmReq();
			assertEquals(s + "|ISMP-GZ|" + f[3], c.getStat() + "|" + c.getDestDeviceId() + "|" + c.getMsgId());
			assertEquals("0|20|1", pick(f, "4 26 44"));
		}
	}
}
