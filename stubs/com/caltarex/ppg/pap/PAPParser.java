// Stand-in for the PPG's PAPParser: reads a PAP document with the JDK's DOM parser (no DTD fetched) into PAPBeans.
package com.caltarex.ppg.pap;

import com.caltarex.ppg.pap.beans.PAPBean;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class PAPParser {
	public PAPParser() {
	}

	/**
	 * The bean of the PAP operation: the element under pap.
	 */
	public PAPBean parse(byte[] b, int off, int len) throws PAPException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			doc = builder.parse(new ByteArrayInputStream(b, off, len));
		} catch (Exception e) {
			throw new PAPException("PAP document does not parse: " + e.getMessage());
		}
		Element root = doc.getDocumentElement();
		Element op = firstElement(root);
		if (!"pap".equals(root.getTagName()) || op == null)
			throw new PAPException("no PAP operation in document");
		return toBean(op, version(doc.getDoctype()));
	}

	private static int version(DocumentType doctype) {
		if (doctype != null) {
			String id = doctype.getPublicId() + " " + doctype.getSystemId();
			if (id.indexOf("PAP 1.0") != -1 || id.indexOf("pap_1.0") != -1)
				return 65536;
		}
		return 131072;
	}

	private static PAPBean toBean(Element e, int version) {
		PAPBean bean = PAPBean.getInstance(e.getTagName(), version);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			bean.set(a.getName(), a.getValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				bean.add(toBean((Element) n, version));
		}
		return bean;
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}
}
