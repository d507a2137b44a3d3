/*
 * Holds a parsed licence as Properties plus the list of tag names in the order they were read, so
 * that the text covered by the signature can be rebuilt in that same order.
 */
package com.normenix.license;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * A loaded licence: its properties in the order the licence gives them, and its signature.
 */
public class License {

	/** The source the next {@link LicenseManager#loadLicense()} reads. */
	public static InputStream instream;

	/** The property that holds the signature of the others. */
	static final String SIGNATURE = "signature";

	private final Properties prop;
	/**
	 * Raw list of property names: its order fixes the order of the signed text, and a repeated
	 * name repeats its value.
	 */
	private final List tags;

	License(List tags, Properties prop) {
		this.tags = tags;
		this.prop = prop;
	}

	public Properties getProp() {
		return prop;
	}

	String getSignature() {
		return prop.getProperty(SIGNATURE, "");
	}

	/** @return the signed text: the values of the other properties, one a line, in licence order */
	String getSignedText() {
		StringBuilder text = new StringBuilder();
		for (Object tag : tags) {
			if (!SIGNATURE.equals(tag)) {
				// A tag with no property still adds an empty line; e.g. tags [name, signature,
				// expiry] give the name value, a newline, the expiry value, a newline.
				text.append(prop.getProperty((String) tag, "")).append('\n');
			}
		}
		return text.toString();
	}
}
