// Stand-in for XP's start-tag event: the element name and its attributes.
package com.jclark.xml.parse;

public class StartElementEvent {
	private String name;
	private String[] attNames;
	private String[] attValues;

	public StartElementEvent(String name, String[] attNames, String[] attValues) {
		this.name = name;
		this.attNames = attNames;
		this.attValues = attValues;
	}

	public String getName() {
		return name;
	}

	public int getAttributeCount() {
		return attNames.length;
	}

	public String getAttributeName(int i) {
		return attNames[i];
	}

	public String getAttributeValue(int i) {
		return attValues[i];
	}
}
