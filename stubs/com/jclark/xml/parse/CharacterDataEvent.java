// Stand-in for XP's character-data event: a run of characters from the document.
package com.jclark.xml.parse;

public class CharacterDataEvent {
	private char[] chars;
	private int start;
	private int length;

	public CharacterDataEvent(char[] chars, int start, int length) {
		this.chars = chars;
		this.start = start;
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void copyChars(char[] buf, int off) {
		System.arraycopy(chars, start, buf, off, length);
	}
}
