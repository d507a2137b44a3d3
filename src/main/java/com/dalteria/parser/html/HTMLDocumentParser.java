/*
 * Extracts text, title and meta tags from an HTML string with Swing's HTML parser. The full
 * constructor parses the page once for the visible text and title. It then parses it again once
 * per meta tag through the meta callbacks, each of which writes into a StringWriter. parseCharset
 * parses the page once more for the Content-Type value. The two-argument constructor only stores
 * the page, so its fields stay empty.
 */
package com.dalteria.parser.html;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import com.dalteria.parser.AbstractDocumentParser;

/**
 * Parses an HTML page with the JDK's HTML parser; its meta tags are read through the
 * meta callbacks.
 */
public class HTMLDocumentParser extends AbstractDocumentParser {

	private final String page;

	public HTMLDocumentParser(String content, String charset) {
		this.page = content;
	}

	public HTMLDocumentParser(String content, String charset, String url) throws IOException {
		this.page = content;
		final StringBuilder text = new StringBuilder();
		final StringBuilder titleText = new StringBuilder();
		parse(new HTMLEditorKit.ParserCallback() {
			private boolean inTitle;

			public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
				// Any other start tag ends the title too, so text after a nested tag goes to the
				// body text.
				inTitle = tag == HTML.Tag.TITLE;
			}

			public void handleEndTag(HTML.Tag tag, int pos) {
				inTitle = false;
			}

			public void handleText(char[] data, int pos) {
				(inTitle ? titleText : text).append(data).append(' ');
			}
		});
		this.content = text.toString().trim();
		title = titleText.toString().trim();
		keywords = meta("keywords");
		description = meta("description");
		author = meta("author");
	}

	private void parse(HTMLEditorKit.ParserCallback callback) throws IOException {
		// Passing true for ignoreCharSet stops the parser from aborting with
		// ChangedCharSetException when the page declares a charset. The string has already been
		// decoded.
		new ParserDelegator().parse(new StringReader(page), callback, true);
	}

	private String meta(String name) throws IOException {
		StringWriter writer = new StringWriter();
		parse(new NameMetaCallback(writer, name));
		return writer.toString().trim();
	}

	/** @return the charset of the page's Content-Type meta tag, or "" */
	public String parseCharset() {
		StringWriter writer = new StringWriter();
		try {
			parse(new HttpEquivMetaCallback(writer, "Content-Type"));
		} catch (IOException e) {
			return "";
		}
		String value = writer.toString();
		int i = value.toLowerCase().indexOf("charset=");
		// For "text/html; charset=ISO-8859-1" this returns what follows the eight characters of
		// charset=, which is ISO-8859-1. The search ignores case, but the returned value keeps its
		// own case.
		return i < 0 ? "" : value.substring(i + 8).trim();
	}
}
