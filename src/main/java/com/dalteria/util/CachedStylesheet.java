/*
 * Both fields are package-visible and not final, so code in this package can update them in place
 * together.
 */
package com.dalteria.util;

import javax.xml.transform.Templates;

/**
 * A compiled stylesheet kept by the {@link StylesheetCache}, with the time its file was last modified.
 */
class CachedStylesheet {

	long lastModified;
	Templates templates;

	CachedStylesheet(long lastModified, Templates templates) {
		this.lastModified = lastModified;
		this.templates = templates;
	}
}
