// Stand-in for XP's end-tag event: the element name.
package com.jclark.xml.parse;

public class EndElementEvent {
	private String name;

	public EndElementEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
