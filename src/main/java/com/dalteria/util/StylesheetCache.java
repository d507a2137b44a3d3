/*
 * Caches compiled XSLT Templates per servlet resource path in a static map. Repeated calls reuse
 * the parsed stylesheet and only build a new Transformer each time. All public methods synchronize
 * on the class, which guards the shared HashMap.
 */
package com.dalteria.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;

public class StylesheetCache {
	
	/**
	 * Maps each resource path to a CachedStylesheet that holds the resource's last-modified time
	 * when it was compiled, together with its Templates.
	 */
	private static Map cache = new HashMap();

	
	
	public synchronized static void flushAll() {
		cache.clear();
	}

	public synchronized static void flush(String resource) {
		cache.remove(resource);
	}

	/**
	 * Recompiles when there is no entry or the resource's current last-modified time is later than
	 * the stored one. For example, stored 1000 and now 2000 recompiles, while an equal or older
	 * time reuses the entry. Each caller gets its own Transformer from the shared Templates.
	 */
	public synchronized static Transformer newTransformer(String resource,ServletContext context)
			throws TransformerConfigurationException {
		CachedStylesheet stylesheet=null;
		try {
			long lastModified = context.getResource(resource).openConnection()
					.getLastModified();
			stylesheet = (CachedStylesheet) cache.get(resource);
			if (stylesheet != null && lastModified > stylesheet.lastModified) {
				stylesheet = null; /* the resource changed since it was cached */
			}
			if (stylesheet == null) {
				StreamSource source = new StreamSource(context.getResourceAsStream(resource));
				Templates templates = new TransformerFactoryImpl().newTemplates(source);
				stylesheet = new CachedStylesheet(lastModified, templates);
				cache.put(resource, stylesheet);
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return stylesheet.templates.newTransformer();
	}

	private StylesheetCache() {
	}

}
