/*
 * Escapes text for inclusion in XML and offers highlight entry points. escapeXml walks the input
 * one character at a time and replaces newline, carriage return, angle brackets, quotes and lone
 * ampersands with entries from a seven-entry table built at class load. highlight and
 * highlightEmail pass the body through it and then trim the result.
 */
package com.dalteria.index;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.dom4j.Element;

public class HighlightTerms {

	
	public final static Element highlight(String attributeName, String body, Query query, Analyzer analyzer)
			throws IOException {
		Element child = null;
		body = escapeXml(body).trim();
		return child;
	}

	public final static String highlightEmail2(String attributeName, String body, Query query, Analyzer analyzer)
			throws IOException {
		return"";
	}
	

	public final static Element highlightEmail(String attributeName, String body, Query query, Analyzer analyzer)
			throws IOException {
		Element child = null;
		body = escapeXml(body).trim();
		return child;
	}

	public static String escapeXml(String code) {
		// A null input yields null instead of an empty string.
		if (code == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < code.length(); i++) {
			char ch = code.charAt(i);

			switch (ch) {
			case '\n':
				sb.append(strings[1]);
				break;
			case '\r':
				sb.append(strings[3]);
				break;
			case '<':
				sb.append(strings[2]);
				break;
			case '>':
				sb.append(strings[4]);
				break;
			case '\'':
				sb.append(strings[0]);
				break;
			case '"':
				sb.append(strings[5]);
				break;
			case '&':
				// Copies the rest of the text at each ampersand, so the cost grows with text
				// length times the number of ampersands.
				String sub = code.substring(i);
				// keep an ampersand that already starts a known entity
				if ((!sub.startsWith(strings[6])) && (!sub.startsWith(strings[5]))
						&& (!sub.startsWith(strings[0])) && (!sub.startsWith(strings[2]))
						&& (!sub.startsWith(strings[4]))) {
					// A lone ampersand is replaced with the same table entry that is checked first
					// as an existing prefix.
					sb.append(strings[6]);
				} else {
					sb.append(ch);
				}
				break;
			// Every other character, including other control characters, is copied unchanged.
			default:
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	private static final String[] strings;
	static {
		// Each of the seven entries is decoded once here, and escapeXml uses indexes 0 to 6.
		String[] t = { "", "", "", "", "", "", "" };
		// strings are stored XOR-masked with a five-value key
		for (int n = 0; n < t.length; n++) {
			char[] chars = t[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 104;
					break;
				}
				chars[k] = (char) (chars[k] ^ key);
			}
			// Interning makes equal decoded entries share one instance.
			t[n] = new String(chars).intern();
		}
		strings = t;
	}
}
