/*
 * Percent-encodes a URL character by character while keeping its separators.
 */
package com.dalteria.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the characters of a URL or query string that may not stand in one, as UTF-8,
 * and keeps the characters that separate its parts.
 */
public class URLUTF8Encoder {

	/** Characters kept as they are. */
	private static final String KEPT = ":/?#[]@!$&'()*+,;=-._~%";

	public static String encode(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// ASCII letters, digits and the kept characters pass through. '%' is kept, so existing
			// escapes are not encoded twice. Others go through URLEncoder one at a time: a space
			// gives "+" and "é" gives "%C3%A9".
			if (c < 128 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0)) {
				out.append(c);
			} else {
				try {
					out.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return out.toString();
	}
}
