// Stand-in for the PPG's PAPBean: one PAP element (name, attributes and child beans in order), written back as a PAP document.
package com.caltarex.ppg.pap.beans;

import java.util.ArrayList;

public class PAPBean {
	private String name;
	private ArrayList attrNames = new ArrayList();
	private ArrayList attrValues = new ArrayList();
	private ArrayList children = new ArrayList();
	private int version = 131072;

	protected PAPBean(String name) {
		this.name = name;
	}

	/**
	 * A new bean of that element; version 1 or 65536 is PAP 1.0, any other PAP 2.0.
	 */
	public static PAPBean getInstance(String name, int version) {
		boolean pap10 = version == 1 || version == 65536;
		PAPBean bean;
		if ("quality-of-service".equals(name))
			bean = new PAPQOSBean();
		else if ("badmessage-response".equals(name))
			bean = pap10 ? (PAPBean) new PAPBadMsg() : new PAPBadMsg20();
		else
			bean = new PAPBean(name);
		bean.setVersion(pap10 ? 65536 : 131072);
		return bean;
	}

	public String getName() {
		return name;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String get(String attr) {
		int i = attrNames.indexOf(attr);
		return i == -1 ? null : (String) attrValues.get(i);
	}

	/**
	 * Sets an attribute; a null value removes it.
	 */
	public void set(String attr, String value) {
		int i = attrNames.indexOf(attr);
		if (value == null) {
			if (i != -1) {
				attrNames.remove(i);
				attrValues.remove(i);
			}
		} else if (i == -1) {
			attrNames.add(attr);
			attrValues.add(value);
		} else {
			attrValues.set(i, value);
		}
	}

	/**
	 * The first child of that name, or null.
	 */
	public PAPBean getBean(String childName) {
		for (int i = 0; i < children.size(); i++) {
			PAPBean child = (PAPBean) children.get(i);
			if (child.name.equals(childName))
				return child;
		}
		return null;
	}

	/**
	 * All children of that name, in order.
	 */
	public PAPBean[] getBeans(String childName) {
		ArrayList found = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			PAPBean child = (PAPBean) children.get(i);
			if (child.name.equals(childName))
				found.add(child);
		}
		return (PAPBean[]) found.toArray(new PAPBean[found.size()]);
	}

	/**
	 * Replaces the first child of that name, or appends the child.
	 */
	public void set(String childName, PAPBean child) {
		for (int i = 0; i < children.size(); i++) {
			if (((PAPBean) children.get(i)).name.equals(childName)) {
				children.set(i, child);
				return;
			}
		}
		children.add(child);
	}

	/**
	 * Appends a child.
	 */
	public void add(PAPBean child) {
		children.add(child);
	}

	public void remove(PAPBean child) {
		children.remove(child);
	}

	/**
	 * Appends a whole PAP document holding this element.
	 */
	public void getXML(StringBuffer sb) {
		String v = version == 65536 ? "1.0" : "2.0";
		sb.append("<?xml version=\"1.0\"?>\n");
		sb.append("<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP " + v + "//EN\" \"http://www.wapforum.org/DTD/pap_" + v + ".dtd\">\n");
		sb.append("<pap>\n");
		writeElement(sb);
		sb.append("</pap>\n");
	}

	private void writeElement(StringBuffer sb) {
		sb.append('<').append(name);
		for (int i = 0; i < attrNames.size(); i++) {
			sb.append(' ').append(attrNames.get(i)).append("=\"");
			escape(sb, (String) attrValues.get(i));
			sb.append('"');
		}
		if (children.size() == 0) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		for (int i = 0; i < children.size(); i++)
			((PAPBean) children.get(i)).writeElement(sb);
		sb.append("</").append(name).append(">\n");
	}

	private static void escape(StringBuffer sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
