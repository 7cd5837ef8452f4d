// Example host: plays the proxylet engine, the PPG and the unified configuration for the plug-ins, with input from files.
package example;

import alcatel.tess.hometop.gateways.utils.Multipart;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import cn.com.norverio.ismap.pdu.AAAMessage;
import cn.com.norverio.ismap.pdu.AAAMessageSerializer;
import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;
import cn.com.norverio.ppg.cdma.CdmaChinaTelecomSmsTransmitter;
import cn.com.norverio.ppg.uniconf.Handler;
import cn.com.norverio.ppg.upalert.UPAlertConverter;
import cn.com.norverio.ppg.util.PushInitiatorManager;
import cn.com.norverio.wapgw.custom.ct.uniconf.wapspinfo.WAP_SP_INFO;

import com.caltarex.ppg.dtd.Initiator;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.ppg.main.CtPushMessageAuthorizer;
import com.caltarex.ppg.main.FailedPushCDRRecord;
import com.caltarex.ppg.main.PushHandler;
import com.caltarex.ppg.util.PushConverterException;
import com.caltarex.ppg.util.SmsTransmitter;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;
import com.caltarex.sms.toolkit.Coder;
import com.caltarex.utils.PhoneNumberFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Each subcommand of main parses its own input files and prints what the plug-in code returns, so
 * one run exercises one path: proxylet engine, PPG converter, authoriser, SMS transmitter or
 * unified configuration handler.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		// With no arguments cmd is empty, matches no branch and falls through to the usage
		// message, which exits with status 2.
		String cmd = args.length > 0 ? args[0] : "";
		if (cmd.equals("proxylet") && args.length == 5) {
			// args[3] becomes the remote id of the session, and args[4] is read as raw bytes so
			// the request body keeps its exact content.
			proxylet(args[1], config(args[2]), readRequest(read(args[4]), args[3]));
			// let the sync threads send before the engine goes down
			Thread.sleep(1500);
		} else if (cmd.equals("convert") && args.length == 3) {
			convert(config(args[1]), readRequest(args[2]), false);
		} else if (cmd.equals("forward") && args.length == 3) {
			convert(config(args[1]), readRequest(args[2]), true);
		} else if (cmd.equals("authorize") && args.length == 6) {
			// Boolean.valueOf gives true only for "true" in any letter case, so "yes" counts as
			// false; a non-numeric status throws NumberFormatException.
			authorize(config(args[1]), readRequest(args[2]), args[3], Boolean.valueOf(args[4]).booleanValue(),
					Integer.parseInt(args[5]));
		} else if (cmd.equals("sms") && (args.length == 5 || args.length == 6)) {
			// The sixth argument is optional; when it is absent, text is null and no text SMS is
			// sent.
			sms(config(args[1]), args[2], read(args[3]), args[4].split(","), args.length == 6 ? args[5] : null);
		} else if (cmd.equals("uniconf") && args.length == 3) {
			uniconf(Integer.parseInt(args[1]), args[2]);
		} else {
			System.err.println("usage: Host proxylet <class> <config> <remote id> <request file>\n"
					+ "       Host convert|forward <config> <PAP submission file>\n"
					+ "       Host authorize <config> <PAP submission file> <NAME=value,...> <gateway true|false> <status>\n"
					+ "       Host sms <config> <content type> <body file> <number,...> [text]\n"
					+ "       Host uniconf <opType> <SP record file>");
			System.exit(2);
		}
		// System.exit ends the JVM even while other threads are still running.
		System.exit(0);
	}

	/**
	 * Runs one request, and its 200 response, through the proxylet as the engine does.
	 */
	static void proxylet(String className, ProxyletConfig config, HttpRequest req) throws Exception {
		// The named class needs an accessible no-argument constructor; a class that is neither
		// kind of request proxylet fails with ClassCastException at the cast below.
		Object pxlet = Class.forName(className).newInstance();
		if (pxlet instanceof BufferedHttpRequestProxylet) {
			BufferedHttpRequestProxylet b = (BufferedHttpRequestProxylet) pxlet;
			b.init(config);
			int accept = b.accept(req.getProlog(), req.getHeaders());
			System.out.println("accept: " + accept);
			// An accept result of 0 skips the request methods, but the headers and body are still
			// printed below as they came in.
			if (accept != 0)
				System.out.println("doRequest: " + b.doRequest(req));
		} else {
			StreamedHttpRequestProxylet s = (StreamedHttpRequestProxylet) pxlet;
			s.init(config);
			int accept = s.accept(req.getProlog(), req.getHeaders());
			System.out.println("accept: " + accept);
			if (accept != 0) {
				System.out.println("doRequestHeaders: " + s.doRequestHeaders(req.getProlog(), req.getHeaders()));
				// The whole body is handed to the proxylet in a single call.
				s.doRequestBody(req.getBody(), true);
			}
		}
		System.out.println("request headers:\n" + req.getHeaders());
		System.out.println("request body:\n" + new String(req.getBody().getContent()));
		// Only a proxylet that also handles responses gets the request's response, through its own
		// accept and doResponseHeaders.
		if (pxlet instanceof StreamedHttpResponseProxylet) {
			StreamedHttpResponseProxylet r = (StreamedHttpResponseProxylet) pxlet;
			HttpResponseProlog prolog = req.getResponse().getProlog();
			HttpHeaders headers = req.getResponse().getHeaders();
			int accept = r.accept(prolog, headers);
			System.out.println("response accept: " + accept);
			if (accept != 0)
				System.out.println("doResponseHeaders: " + r.doResponseHeaders(prolog, headers));
			System.out.println("response headers:\n" + headers);
		}
	}

	/**
	 * Runs the push through the PPG's converter for each of its addresses, and forwards it.
	 */
	static void convert(ProxyletConfig config, HttpRequest req, boolean forward) throws Exception {
		UPAlertConverter converter = new UPAlertConverter(config);
		PushMessage push = readPush(req);
		// Each address is converted separately; number is the raw form of the client address and
		// is passed as both arguments.
		for (int i = 0; i < push.getNumAddresses(); i++) {
			String number = PhoneNumberFormat.toRawNumber(push.getAddress(i).getClientAddress());
			Multipart.Part part;
			try {
				// For each address the converter gets the result of clone() on the original
				// content, not the stored Part itself.
				part = converter.convert(number, number, (Multipart.Part) push.getOriginalContent().clone());
			} catch (PushConverterException e) {
				System.out.println("convert " + number + ": refused " + e.getCode() + " " + e.getMessage());
				// A refused address is only reported; it is neither forwarded nor printed.
				continue;
			}
			if (forward) {
				// In forward mode the converted part is not printed; forward works on the whole
				// push and its address i.
				System.out.println("forward " + number + ": " + converter.forward(push, push.getAddress(i)));
			} else if (part == null) {
				System.out.println("convert " + number + ": null");
			} else {
				String text = part.toString();
				// Only the part text up to the first blank line is printed, then a dump of the
				// body bytes; with no blank line, indexOf gives -1 and the printed prefix is
				// empty.
				System.out.println("convert " + number + ":\n" + text.substring(0, text.indexOf("\n\n") + 1)
						+ Utils.dumpByteArray("body:", part.getData()));
			}
		}
	}

	/**
	 * Authorises each recipient of the push, each in its own push, then finishes it with the status given.
	 */
	static void authorize(ProxyletConfig config, HttpRequest req, String attributes, boolean gateway, int status)
			throws Exception {
		CtPushMessageAuthorizer authorizer = new CtPushMessageAuthorizer();
		authorizer.init(config);
		PushHandler handler = new PushHandler(config.getStringParameter("ppg.address", "ppg"));
		authorizer.setPushHandler(handler);
		Initiator initiator = new Initiator("example");
		initiator.setGateway(gateway);
		// The submission is parsed here only to count its addresses; the loop parses it again, so
		// each recipient starts from a fresh push without attributes set during an earlier
		// authorisation.
		int n = readPush(req).getNumAddresses();
		for (int i = 0; i < n; i++) {
			PushMessage push = readPush(req);
			String[] attrs = attributes.split(",");
			for (int a = 0; a < attrs.length; a++) {
				// An entry splits at its first '=', so "K=a=b" sets K to "a=b"; entries without
				// '=', or starting with it, are skipped.
				int eq = attrs[a].indexOf('=');
				if (eq > 0)
					push.setAttribute(attrs[a].substring(0, eq), attrs[a].substring(eq + 1));
			}
			// auth runs only when validate succeeds; i selects which address of this push is
			// authorised.
			boolean ok = authorizer.validate(initiator, push) && authorizer.auth(initiator, push, i);
			System.out.println("auth " + push.getAddress(i).getClientAddress() + ": " + ok);
			if (!ok) {
				FailedPushCDRRecord failed = new FailedPushCDRRecord();
				// The price request and response are read back from attributes of the push into
				// the failure record; each is null when its attribute is missing.
				failed.setAuthPrice((AuthPriceReqMessage) restore(push, CtPushMessageAuthorizer.ATTR_AUTH_PRICE_REQ),
						(AuthPriceRespMessage) restore(push, CtPushMessageAuthorizer.ATTR_AUTH_PRICE_RESP));
				Traces.connect.logNotice("PUSHFAIL" + failed.getRecordString());
				continue;
			}
			// Only authorised recipients reach this line; the same status fills both status
			// arguments.
			handler.getEventManager().firePushFinished(push, status, null, status, i);
		}
	}

	/**
	 * Sends the push as binary SMS to the numbers, then the text as a text SMS.
	 */
	static void sms(ProxyletConfig config, String contentType, byte[] body, String[] numbers, String text)
			throws Exception {
		CdmaChinaTelecomSmsTransmitter transmitter = new CdmaChinaTelecomSmsTransmitter(config);
		// the WSP push header: transaction id, PDU type push, headers length, content type
		byte[] ct = (contentType + "\0").getBytes();
		// For a content type of "text/plain", the NUL-terminated bytes are 11 long, so header is
		// 14 bytes and header[2] is 11.
		byte[] header = new byte[3 + ct.length];
		header[0] = 1;
		header[1] = 6;
		header[2] = (byte) ct.length;
		System.arraycopy(ct, 0, header, 3, ct.length);
		// The source address is null unless sms.sourceAddress is set; the priority defaults to
		// "high".
		SmsTransmitter.Transmission[] t = transmitter.sendBinarySms(header, header.length, body, body.length,
				config.getStringParameter("sms.sourceAddress", null), numbers, contentType,
				config.getStringParameter("sms.priority", "high"));
		for (int i = 0; i < t.length; i++)
			System.out.println(t[i]);
		if (text != null)
			System.out.println(transmitter.sendTextSms(numbers[0], text, "text/plain", "low"));
		System.out.println(transmitter);
	}

	/**
	 * Hands the SP record to the handler as the unified configuration does, then shows the stored initiator.
	 */
	static void uniconf(int opType, String file) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream(file));
		WAP_SP_INFO sp = new WAP_SP_INFO();
		sp.setPiID(p.getProperty("piID"));
		sp.setPassword(p.getProperty("password"));
		sp.setPiIP(p.getProperty("piIP"));
		// Numeric fields default to 0 when absent, while string fields such as sagId stay null.
		sp.setIsGroup(Integer.parseInt(p.getProperty("isGroup", "0")));
		sp.setMaxReceiver(Integer.parseInt(p.getProperty("maxReceiver", "0")));
		sp.setMaxVolumn(Integer.parseInt(p.getProperty("maxVolumn", "0")));
		sp.setMaxNumber(Integer.parseInt(p.getProperty("maxNumber", "0")));
		sp.setPushPriority(Integer.parseInt(p.getProperty("pushPriority", "0")));
		sp.setPushMethod(Integer.parseInt(p.getProperty("pushMethod", "0")));
		sp.setConfirmedPush(Integer.parseInt(p.getProperty("confirmedPush", "0")));
		sp.setUnconfirmedPush(Integer.parseInt(p.getProperty("unconfirmedPush", "0")));
		sp.setIsInBWL(Integer.parseInt(p.getProperty("isInBWL", "0")));
		sp.setSpAccessSag(Integer.parseInt(p.getProperty("spAccessSag", "0")));
		sp.setSagId(p.getProperty("sagId"));
		sp.setCreateTime(p.getProperty("createTime"));
		new Handler().handle(opType, sp);
		// The handler's effect is checked through the initiator store under the key "CT.PI." plus
		// piID, for example "CT.PI.sp1" for piID sp1.
		Initiator pi = new PushInitiatorManager().get("CT.PI." + sp.getPiID());
		System.out.println(pi == null ? "no initiator CT.PI." + sp.getPiID() : pi.toString());
	}

	static ProxyletConfig config(String file) throws IOException {
		Properties p = new Properties();
		p.load(new FileInputStream(file));
		// Every key in the properties file becomes a parameter that getStringParameter and the
		// plug-ins' init can read.
		return new ProxyletConfig(p);
	}

	static byte[] read(String file) throws IOException {
		return Files.readAllBytes(new File(file).toPath());
	}

	static HttpRequest readRequest(String file) throws IOException {
		// A request read this way has no handset number, so the remote id of its session is null.
		return readRequest(read(file), null);
	}

	/**
	 * Reads a request: request line, headers, an empty line, the body; remoteId is the handset's number.
	 */
	static HttpRequest readRequest(byte[] data, String remoteId) {
		int pos = 0;
		String url = null;
		HttpHeaders headers = new HttpHeaders();
		while (pos < data.length) {
			int eol = pos;
			while (eol < data.length && data[eol] != '\n')
				eol++;
			// Trimming drops a trailing '\r', so files with CRLF line endings parse the same as
			// files with LF only.
			String line = new String(data, pos, eol - pos).trim();
			// Clamping to data.length keeps the body length at zero, never negative, when the last
			// line has no newline.
			pos = Math.min(eol + 1, data.length);
			// The first empty line ends the head; an empty first line leaves url null and makes
			// everything after it body.
			if (line.length() == 0)
				break;
			int colon = line.indexOf(':');
			if (url == null) {
				String[] words = line.split(" ");
				// "POST /pap HTTP/1.1" gives url "/pap"; a one-word line is taken whole as the
				// url.
				url = words.length > 1 ? words[1] : words[0];
			} else if (colon > 0) {
				headers.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		byte[] body = new byte[data.length - pos];
		System.arraycopy(data, pos, body, 0, body.length);
		return new HttpRequest(new HttpRequestProlog(new HttpSession(remoteId), url), headers, body);
	}

	/**
	 * The PPG's part: the PAP control and the content of a submission.
	 */
	static PushMessage readPush(HttpRequest req) throws Exception {
		// The body is split as a multipart using the request's content type; part 0 is taken as
		// the PAP control data and part 1 as the content.
		Multipart multi = new Multipart(req.getHeaders().getContentType(), req.getBody().getContent());
		return new PushMessage(multi.getPart(0).getData(), multi.getPart(1));
	}

	static AAAMessage restore(PushMessage push, String name) throws Exception {
		String s = push.getAttribute(name);
		if (s == null)
			return null;
		// ISO8859-1 turns each char from 0 to 255 into one byte of the same value before
		// deserialising.
		byte[] b = s.getBytes("ISO8859-1");
		return AAAMessageSerializer.deSerialize(b, 0, b.length, Traces.def);
	}
}
