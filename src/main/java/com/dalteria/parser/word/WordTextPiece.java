/*
 * An immutable record of one piece-table entry: where the piece starts, how long it is, and
 * whether its text is stored as Unicode.
 */
package com.dalteria.parser.word;

/**
 * One entry of a Word document's piece table.
 */
public class WordTextPiece {

	private final int start;
	private final int length;
	private final boolean unicode;

	public WordTextPiece(int start, int length, boolean unicode) {
		this.start = start;
		this.length = length;
		this.unicode = unicode;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public boolean usesUnicode() {
		return unicode;
	}
}
