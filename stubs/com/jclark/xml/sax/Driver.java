// Stand-in for XP's SAX driver: parses through the JDK's SAX parser and calls the overridable event hooks.
package com.jclark.xml.sax;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Driver {
	private EntityResolver resolver;

	public Driver() {
	}

	public void setEntityResolver(EntityResolver resolver) {
		this.resolver = resolver;
	}

	public void parse(InputSource in) throws SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		try {
			factory.newSAXParser().parse(in, new Handler());
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(StartElementEvent e) throws SAXException {
	}

	public void characterData(CharacterDataEvent e) {
	}

	public void endElement(EndElementEvent e) throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	private class Handler extends DefaultHandler {
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			InputSource is = resolver == null ? null : resolver.resolveEntity(publicId, systemId);
			if (is == null || (is.getByteStream() == null && is.getCharacterStream() == null && is.getSystemId() == null)) {
				// never fetch DTDs or other external entities
				return new InputSource(new StringReader(""));
			}
			return is;
		}

		public void startDocument() throws SAXException {
			Driver.this.startDocument();
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			String[] names = new String[atts.getLength()];
			String[] values = new String[atts.getLength()];
			for (int i = 0; i < names.length; i++) {
				names[i] = atts.getQName(i);
				values[i] = atts.getValue(i);
			}
			Driver.this.startElement(new StartElementEvent(qName, names, values));
		}

		public void characters(char[] ch, int start, int length) {
			Driver.this.characterData(new CharacterDataEvent(ch, start, length));
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			Driver.this.endElement(new EndElementEvent(qName));
		}

		public void endDocument() throws SAXException {
			Driver.this.endDocument();
		}
	}
}
