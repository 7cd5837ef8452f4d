/*
 * Converts push content for delivery and can also forward whole push requests over HTTP. The
 * constructor reads settings, registers for configuration changes and builds a pool of
 * sequence-number store adapters. The caller then uses convert or forward. convert strips a
 * leading plus from the numbers and, when enabled for the "rdb" store, rejects clients whose
 * stored user agent matches a blacklist pattern. It then reads the client's sequence number and
 * rewrites SI or alert content into an alert part, or into an SL part when the store gives no
 * number. The parser instances are shared between calls and are locked while in use.
 */
package cn.com.norverio.ppg.upalert;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Multipart;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.sax.Driver;
import com.caltarex.dbase.api.DbaseException;
import com.caltarex.ppg.dtd.ClientAddress;
import com.caltarex.ppg.dtd.PushMessage;
import com.caltarex.ppg.util.PushConverter;
import com.caltarex.ppg.util.PushConverterException;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpClient;
import com.caltarex.proxylet.http.HttpClientFactory;
import com.caltarex.utils.PhoneNumberFormat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts both as the push converter and as its own configuration listener, so configEvent re-runs
 * processConfig on the live instance.
 */
public class UPAlertConverter implements PushConverter, ProxyletConfigListener {

	/**
	 * Registers the listener first, then reads the forward URL and the converter settings, then
	 * builds the store pool. A failure in initDB is only logged, which leaves alertSeqPool null;
	 * after that every getUPSeq call returns -2.
	 */
	public UPAlertConverter(ProxyletConfig config) throws ProxyletException {
		config.registerProxyletConfigListener(this);
		this.ctx = config.getProxyletContext();
		// instanceCount is static, so the logged value counts constructions across all instances
		// in this class loader.
		ctx.warn("[UPAlertConverter]instance count=" + (++instanceCount));
		forwardUrl = config.getStringParameter("Push.forwardUrl", null);
		processConfig(config);// read properties from config
		try {
			initDB(config);
		}catch (Exception e) {
			ctx.warn("[UPAlertConverter]init db error!\n", e);
		}
	}

	/**
	 * Re-reads tag, the send-type header name, the user-agent blacklist and the isForbiddenByUa
	 * flag. It does not rebuild the store pool, because initDB runs only from the constructor.
	 */
	private void processConfig(ProxyletConfig config) {
		tag = config.getStringParameter("UPAlert.tag", "fs");
		// CU_SEND_TYPE is static, so reconfiguring any instance changes the header name that every
		// instance reads and removes.
		CU_SEND_TYPE = config.getStringParameter("UPAlert.type",
				"cu-send-type");
		if (ctx.isDebugEnabled())
			ctx
					.debug("[UPAlertConverter:processConfig:]::" + "tag ="
							+ tag + "," + "CU_SEND_TYPE =" + CU_SEND_TYPE);
		// Builds a new list rather than clearing the old one, so a reload fully replaces the
		// previous blacklist.
		uaBlackList = new ArrayList();
		BufferedReader reader = new BufferedReader(new StringReader(config
				.getStringParameter("UPAlert.uaBlackList", "")));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				String tmp = line.trim();
				// The blacklist parameter holds one entry per line. Blank lines and lines starting
				// with '#' are skipped, and each remaining line is used later as a regular
				// expression.
				if (tmp.length() == 0 || tmp.charAt(0) == '#')
					continue;
				if (ctx.isDebugEnabled())
					ctx
							.debug("[UPAlertConverter:processConfig:initUABlackList] ua blacklist is:: "
									+ tmp);
				uaBlackList.add(tmp.trim());
			}
		} catch (IOException e) {
			ctx.warn("[UPAlertConverter:processConfig:initUABlackList]error!\n"
					, e);
		}
		this.isForbiddenByUa = config.getBooleanParameter(
				"UPAlert.isForbiddenByUa", false);
		if (ctx.isDebugEnabled()) {
			for (int i = 0; i < uaBlackList.size(); i++) {
				ctx.debug("[UPAlertConverter]::" + "Invalid UA=="
						+ uaBlackList.get(i));
			}
			ctx.debug("[UPAlertConverter]::" + "isForbiddenByUa="
					+ this.isForbiddenByUa);
		}
	}

	private static final String X_UP_PROXY_REQ_URI = "x-up-proxy-request-uri";

	private static final String X_UP_PROXY_PUSH_SEQ = "x-up-proxy-push-seq";

	/**
	 * Returns the rewritten part, or null when the content type is not handled or processing
	 * fails. A blacklisted user agent is reported by throwing instead, because checkUa runs before
	 * the try block.
	 */
	public Multipart.Part convert(String clid, String mdn,
			Multipart.Part pushData) throws PushConverterException {
		int seq;
		if (mdn != null) {
			// A leading plus is removed only when the trimmed number has more than one character.
			// For example, "+123" becomes "123", while a lone "+" is kept. The test looks at the
			// untrimmed first character, so " +12" is left as it is.
			if (mdn.trim().length() > 1)
				mdn = mdn.substring(0, 1).equalsIgnoreCase("+") ? mdn
						.substring(1) : mdn;
		}
		if (clid != null)
			if (clid.trim().length() > 1)
				clid = clid.substring(0, 1).equalsIgnoreCase("+") ? clid
						.substring(1) : clid;
		// The user-agent check runs only when it is enabled and the store tag is "rdb", since the
		// lookup reads the user agent from that store.
		if (isForbiddenByUa) {
			if (tag.equals("rdb")) {
				checkUa(clid);
			}
		}
		// Any Throwable raised after this point, including a null converted part that reaches the
		// wbxml step, is logged and turned into a null result.
		try {
			// getUPSeq returns -2 when there is no pool, no adapter or a lookup error, and that
			// value picks the SI-to-SL branch below.
			seq = getUPSeq(clid);
			Multipart.Part convertedPart;
			String ct = pushData.getContentType();
			if (ctx.isDebugEnabled())
				ctx
						.debug("[com.caltarex.ppg.chinaunicom.UPAlertConverter]seq ="
								+ seq
								+ ","
								+ "ct="
								+ ct
								+ " "
								+ CU_SEND_TYPE
								+ "='"
								+ pushData.getHeader(CU_SEND_TYPE) + "'");

			// the si alert to si sl
			if (seq == -2) {
				// With no sequence number, only a part whose send-type header equals "1" is turned
				// into SL. Otherwise the header is removed from the incoming part and null is
				// returned.
				String si2slHeader = pushData.getHeader(CU_SEND_TYPE);
				if (si2slHeader != null && si2slHeader.equals("1")) {
					return handleSI2SL(clid, pushData);
				} else {
					pushData.removeHeader(CU_SEND_TYPE);
				}
				return null;
			}
			{
				// Content-type prefixes choose the handler: SI text becomes a generated alert, and
				// an alert has its href moved into a header. Both handlers receive mdn rather than
				// clid.
				if (ct.startsWith("text/vnd.wap.si")) {
					convertedPart = handleSI(mdn, pushData);
				} else if (ct.startsWith("application/vnd.uplanet.alert")) {
					convertedPart = handleAlert(mdn, pushData);
				} else {
					ctx.debug("UPAlertConverter: ignoring content type " + ct);
					return null;
				}
				if (convertedPart != null) {
					// A non-zero number is incremented before it is stored and sent, while zero is
					// stored and sent unchanged. For example, a stored 5 goes out as 6 and is
					// saved as 6, but 0 stays 0.
					if (seq != 0)
						seq++;
					else
						ctx.debug("UPAlertConverter: Zero seq number");
					// The updated number is saved under mdn, whereas it was read under clid above.
					setUPSeq(mdn, seq);
					convertedPart.setHeader(X_UP_PROXY_PUSH_SEQ, String
							.valueOf(seq));
					ctx
							.debug("UPAlertConverter: converted push to:\n"
									+ convertedPart.toString());
				}
			}
			String ctL = ct.toLowerCase();
			// Parts whose content type already contains "wbxml" are returned as converted. All
			// others have their text alert re-parsed and re-encoded into a byte form below.
			if (ctL.indexOf("wbxml") == -1) {
				AlertParser ap = new AlertParser();
				ap.process(convertedPart.getData(), "UTF-8");
				String hrefAttr = convertedPart.getHeader(X_UP_PROXY_REQ_URI);
				// The href header set by the handler wins. The parsed href is used only when that
				// header is missing.
				if (null == hrefAttr) {
					convertedPart.setHeader(X_UP_PROXY_REQ_URI, ap.href);
				}

				Bytes wbxmlBytes = new Bytes();
				// The byte output is a fixed prefix, then the label bytes and the href bytes, each
				// placed between fixed marker bytes, then one urgency byte and a closing byte. A
				// null label or href writes its markers with nothing between them.
				byte[] bb = { 0x01, (byte) 0xA2, 0x00, 0x6A, 0x00,
						(byte) 0x85 };
				wbxmlBytes.addByte(bb);

				wbxmlBytes.addByte((byte) 0x05);
				wbxmlBytes.addByte((byte) 0x03);
				if (null != ap.label)
					wbxmlBytes.addByte(ap.label.getBytes("UTF-8"));
				wbxmlBytes.addByte((byte) 0x00);

				wbxmlBytes.addByte((byte) 0x06);
				wbxmlBytes.addByte((byte) 0x03);
				if (null != ap.href)
					wbxmlBytes.addByte(ap.href.getBytes("UTF-8"));
				wbxmlBytes.addByte((byte) 0x00);

				// Urgency is compared case-insensitively. LOW, MEDIUM and HIGH each pick their own
				// byte, and any other value, including null, picks the default byte.
				if ("LOW".equalsIgnoreCase(ap.urgency))
					wbxmlBytes.addByte((byte) 0x09);
				else if ("MEDIUM".equalsIgnoreCase(ap.urgency))
					wbxmlBytes.addByte((byte) 0x0A);
				else if ("HIGH".equalsIgnoreCase(ap.urgency))
					wbxmlBytes.addByte((byte) 0x0B);
				else
					wbxmlBytes.addByte((byte) 0x08);
				wbxmlBytes.addByte((byte) 0x01);

				ctx.debug(Utils.dumpByteArray(
						"\nPushSender: alert part body: ", wbxmlBytes
								.getBytes(), wbxmlBytes.getLength()));
				// Replaces the body with the encoded bytes and relabels the content type to match.
				// The false flag is passed through to the part's setData unchanged.
				convertedPart.setData(wbxmlBytes.getBytes(), 0, wbxmlBytes
						.getLength(), false);
				convertedPart.setContentType("application/vnd.uplanet.alert-wbxml");
				ctx
						.debug("UPAlertConverter: converted push to wbxml:\n"
								+ convertedPart.toString());
			}
			return convertedPart;
		} catch (java.lang.Throwable t) {
			ctx.warn("UPAlertConverter: Exception while processing message - ignoring",
					t);
			return null;
		}
	}

	/**
	 * Returns -1 when the client has no sequence number or no forward URL is configured, and 0
	 * when the URL is shorter than 3 characters. Otherwise it posts the push and returns 1001 on
	 * HTTP 200, and any other status throws an IOException.
	 */
	public int forward(PushMessage push, ClientAddress clid) throws Exception {
		if (getUPSeq(PhoneNumberFormat.toRawNumber(clid.getClientAddress())) == -2) {
			return -1;
		}
		if (forwardUrl == null)
			return -1;
		if (forwardUrl.length() < 3)
			return 0;
		ctx.log("UPAlertConverter: forwarding push message to "
				+ forwardUrl + " ...");
		Multipart.Part controlPart = new Multipart.Part();
		controlPart.setHeader("Content-Type", "application/xml");
		controlPart.setHeader("Content-Disposition",
				"form-data; name=PushRequest");
		// The control document is encoded with the platform default charset, because getBytes is
		// called without one.
		String control = push.getControl(clid);
		byte[] contentBytes = control.getBytes();
		controlPart.setData(contentBytes, 0, contentBytes.length, false);
		Multipart.Part pushPart = push.getOriginalContent();
		// The boundary given to the Multipart must equal the one written in the Content-Type
		// header below, so the receiver can split the two parts.
		Multipart multipart = new Multipart("multipart/related", "NxBoundary");
		multipart.addPart(controlPart);
		multipart.addPart(pushPart);
		String contentType = "multipart/related; boundary=NxBoundary";
		HttpClient client = HttpClientFactory.newHttpClient(forwardUrl);
		client.doPOST(contentType, multipart.getData());

		int statusCode = client.getStatus();
		if (statusCode != 200)
			throw new IOException(
					"UPAlertConverter: could not forward push request: http status="
							+ statusCode);
		return 1001;
	}

	/**
	 * Applies reloaded settings through the same path the constructor uses.
	 */
	public void configEvent(ProxyletConfigEvent event) throws ProxyletException {
		processConfig(event.getProxyletConfig());
	}

	private ProxyletContext ctx;

	/**
	 * SAX-style driver that collects href, label, count and urgency attributes from any element.
	 * The text content of the document overrides the label.
	 */
	static class AlertParser extends Driver implements EntityResolver {
		String href;

		String up;

		String label;

		String count;

		String urgency;

		boolean inLabel;

		AlertParser() {
			setEntityResolver(this);
		}

		/**
		 * Resets label, up, href and the text flag before each parse. count and urgency are not
		 * reset, so a value from an earlier document can remain.
		 */
		void process(byte[] data, String charset) throws Exception {
			label = null;
			up = null;
			href = null;
			inLabel = false;
			InputSource is = new InputSource(new ByteArrayInputStream(data));
			is.setEncoding(charset);
			parse(is);
		}

		/**
		 * Each element's matching attributes overwrite earlier ones, so the last element that
		 * carries an attribute wins.
		 */
		public void startElement(StartElementEvent e) throws SAXException {
			int nbAttrs = e.getAttributeCount();
			for (int i = 0; i < nbAttrs; i++) {
				String name = e.getAttributeName(i);
				String value = e.getAttributeValue(i);
				if (name.equalsIgnoreCase("href")) {
					this.href = value;
				} else if (name.equalsIgnoreCase("label")) {
					this.label = value;
				} else if (name.equalsIgnoreCase("count")) {
					this.count = value;
				} else if (name.equalsIgnoreCase("URGENCY")) {
					this.urgency = value;
				}
			}
		}

		/**
		 * The first non-blank text chunk starts the label, trimmed, and replaces any label
		 * attribute. Later chunks are appended untrimmed, and endDocument trims the whole label at
		 * the end.
		 */
		public void characterData(CharacterDataEvent e) {
			int len = e.getLength();
			char carray[] = new char[len];
			e.copyChars(carray, 0);
			String str = new String(carray);
			if (this.inLabel) {
				this.label += new String(carray);
			} else {
				String trimStr = str.trim();
				if (trimStr.length() > 0) {
					this.inLabel = true;
					this.label = trimStr;
				}
			}
		}

		public void endElement(EndElementEvent e) throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		/**
		 * A document without a label or text gets the default label "alert".
		 */
		public void endDocument() throws SAXException {
			if (this.label == null) {
				this.label = "alert";
			} else
				this.label = this.label.trim();
		}

		/**
		 * Returns an empty input source instead of letting the parser resolve the DOCTYPE's
		 * external identifier itself.
		 */
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException {
			return new InputSource();
		}
	}

	/**
	 * Reads an SI document, keeping the first href attribute of each element and the text as the
	 * label. It then builds an alert document from them in up.
	 */
	static class SIParser extends Driver implements EntityResolver {
		String href;

		String up;

		String label;

		boolean inLabel;

		SIParser() {
			setEntityResolver(this);
		}

		void process(byte[] data, String charset) throws Exception {
			label = null;
			up = null;
			href = null;
			inLabel = false;
			InputSource is = new InputSource(new ByteArrayInputStream(data));
			is.setEncoding(charset);
			parse(is);
		}

		public void startElement(StartElementEvent e) throws SAXException {
			int nbAttrs = e.getAttributeCount();
			for (int i = 0; i < nbAttrs; i++) {
				String name = e.getAttributeName(i);
				String value = e.getAttributeValue(i);
				// Stops at the first href in an element, but a later element that has an href
				// still overwrites it.
				if (name.equalsIgnoreCase("href")) {
					this.href = value;
					break;
				}
			}
		}

		public void characterData(CharacterDataEvent e) {
			int len = e.getLength();
			char carray[] = new char[len];
			e.copyChars(carray, 0);
			String str = new String(carray);
			if (this.inLabel) {
				this.label += new String(carray);
			} else {
				String trimStr = str.trim();
				if (trimStr.length() > 0) {
					this.inLabel = true;
					this.label = trimStr;
				}
			}
		}

		public void endElement(EndElementEvent e) throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
			if (this.label == null) {
				this.label = "alert";
			} else
				this.label = this.label.trim();
			// The generated alert always has an empty HREF and HIGH urgency, with the escaped
			// label. The URL travels separately through the request-URI header set in handleSI.
			this.up = "<?xml version =\"1.0\"?>\n"
					+ "<!DOCTYPE ALERT PUBLIC \"-//PHONE.COM//DTD ALERT 1.0//EN\" \"http://www.phone.com/dtd/alert1.dtd\">\n"
					+ "<ALERT LABEL=\"" + escape(this.label)
					+ "\" HREF=\"\" URGENCY=\"HIGH\" />\n";
		}

		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException {
			return new InputSource();
		}
	}

	/**
	 * Reads href and action attributes from an SI document and builds a matching SL document in
	 * sl.
	 */
	static class SI2SLParser extends Driver implements EntityResolver {
		String href = null;

		String action = null;

		String sl = null;

		SI2SLParser() {
			setEntityResolver(this);
		}

		/**
		 * sl is not cleared here, but endDocument always rebuilds it when parsing completes.
		 */
		void process(byte[] data, String charset) throws Exception {
			href = null;
			action = null;
			InputSource is = new InputSource(new ByteArrayInputStream(data));
			is.setEncoding(charset);
			parse(is);
		}

		public void startElement(StartElementEvent e) throws SAXException {
			int nbAttrs = e.getAttributeCount();
			for (int i = 0; i < nbAttrs; i++) {
				String name = e.getAttributeName(i);
				if (name.equalsIgnoreCase("href")) {
					this.href = e.getAttributeValue(i);
				} else if (name.equalsIgnoreCase("action")) {
					this.action = e.getAttributeValue(i);
				}
			}

		}

		public void characterData(CharacterDataEvent e) {
		}

		public void endElement(EndElementEvent e) throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
			this.sl = "<?xml version =\"1.0\"?>\n"
					+ "<!DOCTYPE sl PUBLIC \"-//WAPFORUM//DTD SL 1.0//EN\" \"http://www.wapforum.org/DTD/sl.dtd\">\n"
					+ "<sl href=\"" + escape(this.href) + "\"";
			// A null or empty action leaves the action attribute out. For example, href "a&b" with
			// no action gives an sl element with href="a&amp;b".
			if (action == null || action.equals(""))
				this.sl += ">\n";
			else
				this.sl += " action=\"" + escape(action) + "\">\n";
			this.sl += "</sl>";
		}

		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException {
			return new InputSource();
		}
	}

	/**
	 * Replaces &, <, > and " with entities and leaves every other character as it is. For example,
	 * "a<b" becomes "a&lt;b", and null is returned as null.
	 */
	static String escape(String value) {
		if (value == null)
			return value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns null when no href value is found. Otherwise it returns a clone whose href value is
	 * emptied in the body and moved into the request-URI header.
	 */
	private Multipart.Part handleAlert(String clid, Multipart.Part alertPart)
			throws Exception {
		Multipart.Part alertPart2 = null;

		if (ctx.isDebugEnabled())
			ctx.debug("UPAlertAdapter : Handling UPAlert data for: " + clid);
		String charset = alertPart.getCharacterEncoding();
		if (charset == null)
			charset = "utf-8";

		String xml = new String(alertPart.getData(), charset);

		// Looks for the uppercase name first and falls back to lowercase only when it is absent.
		// Mixed case such as "Href" is not matched.
		int i = xml.indexOf("HREF");
		if (i == -1)
			i = xml.indexOf("href");
		if (i != -1) {
			// The value is taken between the first two double quotes after the name. For example,
			// HREF="abc" gives url "abc", and the body keeps HREF="".
			int j = xml.indexOf('"', i);
			if (j != -1) {
				int k = xml.indexOf('"', j + 1);
				if (k != -1) {
					String url = xml.substring(j + 1, k);
					// The rewritten body is re-encoded as UTF-8 whatever the source charset was,
					// and the content type is changed to match.
					String xml2 = xml.substring(0, j + 1) + xml.substring(k);
					byte[] data = xml2.getBytes("utf-8");

					alertPart2 = (Multipart.Part) alertPart.clone();
					alertPart2
							.setContentType("application/vnd.uplanet.alert; charset=\"utf-8\"");
					alertPart2.setHeader(X_UP_PROXY_REQ_URI, url);
					alertPart2.setData(data, 0, data.length, false);

					if (ctx.isDebugEnabled())
						ctx.debug("UPAlertAdapter : Handling UPAlert data for: "
								+ clid + " - found href: " + url);
				}
			}
		}

		return alertPart2;
	}

	/**
	 * Replaces SI content with a generated alert. The SI href becomes the request-URI header and
	 * all other headers of the clone are dropped.
	 */
	private Multipart.Part handleSI(String clid, Multipart.Part siPart)
			throws Exception {
		Multipart.Part alertPart = null;
		if (ctx.isDebugEnabled())
			ctx.debug("UPAlertAdapter : Handling SI data for: " + clid);
		byte[] data = siPart.getData();
		String up = null;
		String url = null;
		byte[] bin = null;
		String charset = siPart.getCharacterEncoding();
		if (charset == null)
			charset = "utf-8";

		// The parser is a shared instance field, so the lock covers the parse and the reads of its
		// results, keeping concurrent converts from mixing their fields.
		synchronized (this.siparser) {
			this.siparser.process(data, charset);
			up = this.siparser.up;
			url = this.siparser.href;
		}

		// up is always set by endDocument, so a parse that fails throws before this point and
		// never leaves up null here.
		bin = up.getBytes("utf-8");

		alertPart = (Multipart.Part) siPart.clone();
		alertPart.removeHeaders();
		alertPart.setContentType("application/vnd.uplanet.alert; charset=\"utf-8\"");
		alertPart.setHeader(X_UP_PROXY_REQ_URI, url);
		alertPart.setData(bin, 0, bin.length, false);

		if (ctx.isDebugEnabled())
			ctx.debug("UPAlertAdapter : Handling SI data for: " + clid
					+ " - found href: " + url + " - generated UPAlert: \n" + up);

		return alertPart;
	}

	private SIParser siparser = new SIParser();

	private SI2SLParser si2slparser = new SI2SLParser();

	private String forwardUrl;

	private boolean isForbiddenByUa = false;
	
	private ArrayList uaBlackList = null;

	/**
	 * Throws PushConverterException with code 3006 when the client's stored user agent fully
	 * matches a blacklist pattern. A missing pool or adapter, a lookup error or an unknown user
	 * lets the push continue.
	 */
	private void checkUa(String clid) throws PushConverterException{
		if (ctx.isDebugEnabled())
			ctx.debug("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
					+ "begin checking ua for " + clid);
		if (alertSeqPool == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
							+ "alertSeqPool is null");
			return;
		}
		// The adapter is borrowed from the shared pool and must be released in the finally block,
		// or the pool would lose it.
		SeqDbAdapter alertSeq = (SeqDbAdapter) alertSeqPool.acquire();
		if (alertSeq == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
							+ "Cann't write Seqence number to Database,pls check ur configuration!");
			return;
		}
		String ua = null;
		try {
			ua = alertSeq.getUaByMdn(clid);
		} catch (Exception e) {
			ctx
					.log(
							"[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
									+ "can't get ua by imsi", e);
		} finally {
			alertSeqPool.release(alertSeq);
		}
		if (ctx.isDebugEnabled())
			ctx.debug("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
					+ "user(" + clid + ") ua got from db is " + ua);
		//the user can't be found in db
		//then
		//continue to process the alert.
		if(ua==null)
			return;
		//else the user's been found
		//and check UA
		boolean isFoundInBlacklist = false;
		for (int i = 0; i < uaBlackList.size(); i++) {
			// Patterns are compiled on each call. matches() requires the whole user agent to
			// match, so a pattern needs wildcards to match a substring.
			Pattern pa = Pattern.compile((String) uaBlackList.get(i));
			java.util.regex.Matcher mc = pa.matcher(ua);
			if (mc.matches()) {
				isFoundInBlacklist = true;
				break;
			}
		}
		if (isFoundInBlacklist) {
			if (ctx.isDebugEnabled())
				ctx
						.debug("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
								+ "user(" + clid + ") is forbidden by UA =" + ua);
			throw new PushConverterException("UA is forbidden(UA=" + ua + ")",
					3006);
		} else {
			if (ctx.isDebugEnabled())
				ctx
						.debug("[com.caltarex.ppg.chinaunicom.UPAlertConverter.checkUa]"
								+ "user("
								+ clid
								+ ")'s ua("
								+ ua
								+ ") doesn't exist in blacklist");

		}
	}
	
	/**
	 * Reads the stored sequence for clid and parses it as an int. Any failure, including a
	 * non-numeric value, and an unavailable pool or adapter all give -2.
	 */
	private int getUPSeq(String clid) {
		if (alertSeqPool == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.updateSeqNumber]"
							+ "alertSeqPool is null");
			return -2;
		}
		SeqDbAdapter alertSeq = (SeqDbAdapter) alertSeqPool.acquire();
		if (alertSeq == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.updateSeqNumber]"
							+ "Cann't write Seqence number to Database,pls check ur configuration!");
			return -2;
		}
		UpSeqInformation upSeqInfo;
		try {
			upSeqInfo = alertSeq.getUpSeq(clid);
			if (ctx.isDebugEnabled())
				ctx.debug("get sequence number for imsi " + clid);
			return Integer.parseInt(upSeqInfo.getSeq());
		} catch (Exception e) {
			ctx.debug("failed to get sequence number for imsi " + clid
					+ "error is:" + e.toString());
			return -2;
		} finally {
			alertSeqPool.release(alertSeq);
		}
	}

	/**
	 * Stores the number as a string under clid. Failures are only logged, so convert still sends
	 * the incremented number even when it was not saved.
	 */
	private void setUPSeq(String clid, int seq) {
		if (alertSeqPool == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.updateSeqNumber]"
							+ "alertSeqPool is null");
			return;
		}
		SeqDbAdapter alertSeq = (SeqDbAdapter) alertSeqPool.acquire();
		if (alertSeq == null) {
			ctx
					.warn("[com.caltarex.ppg.chinaunicom.UPAlertConverter.updateSeqNumber]"
							+ "Cann't write Seqence number to Database,pls check ur configuration!");
			return;
		}
		UpSeqInformation upSeq = new UpSeqInformation();
		upSeq.setClid(clid);
		upSeq.setSeq("" + seq);
		upSeq.setIsSimple(true);
		try {
			alertSeq.setUpSeq(upSeq);
		} catch (Exception e) {
			ctx
					.warn("UPAlertConverter: Exception while processing message(setUPSeq) - ignoring",
							e);
			return;
		} finally {
			alertSeqPool.release(alertSeq);
		}
	}

	/**
	 * Shared by getUPSeq, setUPSeq and checkUa. It is set once by initDB and stays null if initDB
	 * fails.
	 */
	public ObjectPool alertSeqPool = null;

	/**
	 * Turns SI content into an SL document with the same href and action. It drops only the
	 * send-type header, so the header does not travel on to the SL part.
	 */
	private Multipart.Part handleSI2SL(String clid, Multipart.Part siPart)
			throws Exception {

		Multipart.Part slPart = null;
		if (ctx.isDebugEnabled())
			ctx.debug("[UPAlertConverter:handleSI2SL]:begin handling SI data for: "
					+ clid);
		byte[] data = siPart.getData();
		String sl = null;
		byte[] bin = null;
		String charset = siPart.getCharacterEncoding();
		if (charset == null)
			charset = "utf-8";

		// The shared SL parser is locked for the parse and for reading its sl result.
		synchronized (this.si2slparser) {
			this.si2slparser.process(data, charset);
			sl = this.si2slparser.sl;
		}
		if(ctx.isDebugEnabled())
			ctx.debug("[UPAlertConverter:handleSI2SL]sl content as following:\n" + sl);

		bin = sl.getBytes("utf-8");
		
		slPart = (Multipart.Part) siPart.clone();
		slPart.removeHeader(CU_SEND_TYPE);
		slPart.setContentType("text/vnd.wap.sl; charset=\"utf-8\"");
		slPart.setData(bin, 0, bin.length,false);
		
		  if (ctx.isDebugEnabled())
		  ctx.debug("[UPAlertConverter:handleSI2SL]:end handling SI data for: "+ clid + "and slPart is:\n"+slPart.toString());
		  

		return slPart;
	}

	private static String CU_SEND_TYPE = "cu-send-type";
	
	/**
	 * Builds the store adapter selected by the tag parameter and wraps it in the pool. It reads
	 * the tag from config directly rather than from the tag field.
	 */
	private void initDB(ProxyletConfig config) throws ProxyletException, DbaseException {
		SeqDbAdapter sd = null;
		String tag = config.getStringParameter("UPAlert.tag","fs");
		// "rdb" builds a JDBC-backed adapter from the driver, URL, user, password and timeout
		// parameters, while "fs" uses the adapter's context-only constructor.
		if (tag.equals("rdb")) {
			JdbcCfg jdb = new JdbcCfg();
			String driver = config.getStringParameter("UPAlert.driver", "");
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "driver==" + driver);
			jdb.setDriver(driver);

			String url = config.getStringParameter("UPAlert.url", "");
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "url==" + url);
			jdb.setUrl(url);

			String user = config.getStringParameter("UPAlert.uid");
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "User==" + user);
			jdb.setUser(user);

			String password = config.getStringParameter("UPAlert.pwd", "");
			jdb.setPassword(password);
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "password=="
					+ "******");

			int connTimeOut = config
					.getIntParameter("UPAlert.connTimeOut", 10);
			jdb.setLoginTimeout(connTimeOut);
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "connTimeOut=="
					+ connTimeOut);

			int timeOut = config.getIntParameter("UPAlert.timeOut", 10);
			jdb.setTimeOut(timeOut);
			if(ctx.isDebugEnabled())
				ctx.debug("[UPAlertConverter:init:initDB::]" + "timeOut=="
					+ timeOut);

			sd = new SeqDbAdapter(jdb,tag, ctx);
		}else if(tag.equals("fs")) {
			sd = new SeqDbAdapter(ctx);
		}
		int maxconns = config.getIntParameter("UPAlert.maxconns", 0);
		if(ctx.isDebugEnabled())
			ctx.debug("[UPAlertConverter:init:initDB::]" + "maxconns==" + maxconns);
		// A positive maxconns caps the pool size. Zero or a negative value uses the pool's
		// single-argument constructor.
		if (maxconns > 0) {
			alertSeqPool = new ObjectPool(sd, maxconns);
		} else {
			alertSeqPool = new ObjectPool(sd);
		}
	}
	
	/**
	 * Public and static, so it counts constructions across the whole class rather than per
	 * instance.
	 */
	public static int instanceCount = 0;
	
	/**
	 * Read by convert to decide whether checkUa runs, and replaced on every processConfig call.
	 */
	private String tag = "fs";
}
