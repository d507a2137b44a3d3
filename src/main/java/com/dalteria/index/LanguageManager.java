/*
 * Decides whether a page in a given charset can belong to a collection's language, using the JDK's
 * charset registry. One shared instance serves every caller.
 */
package com.dalteria.index;

import java.nio.charset.Charset;

/**
 * Tells whether a page's charset suits the language of a collection.
 */
public class LanguageManager {

	private static final LanguageManager instance = new LanguageManager();

	public static LanguageManager getInstance() {
		return instance;
	}

	/**
	 * A collection without a language takes every page; otherwise the charset must be
	 * empty (unknown), a Unicode charset, or one that can encode the language's script.
	 */
	public boolean isCollectionLanguage(String langCode, String charset) {
		if (langCode == null || langCode.trim().equals("") || charset == null || charset.trim().equals("")) {
			return true;
		}
		if (!Charset.isSupported(charset.trim())) {
			return false;
		}
		Charset cs = Charset.forName(charset.trim());
		// Every charset whose canonical name starts with UTF, such as UTF-8 or UTF-16LE, can hold
		// any script.
		if (cs.name().startsWith("UTF")) {
			return true;
		}
		java.util.Locale locale = new java.util.Locale(langCode.trim());
		// The language's name in its own language serves as a sample of its script. For "ru" the
		// sample is Cyrillic text, which windows-1251 can encode and ISO-8859-1 cannot, so
		// ISO-8859-1 gives false.
		String sample = locale.getDisplayLanguage(locale);
		// canEncode() is tested first because newEncoder throws for charsets that can only decode.
		return cs.canEncode() && cs.newEncoder().canEncode(sample);
	}
}
