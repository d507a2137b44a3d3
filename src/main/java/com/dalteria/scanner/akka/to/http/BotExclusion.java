/*
 * Collects the robots exclusion entries and sitemap locations found for a site, together with the
 * URLToIndex they belong to. Callers add entries one at a time and read back the live collections.
 */
package com.dalteria.scanner.akka.to.http;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class BotExclusion {

	protected Vector _exclude;

	private boolean sitemapAvailable;
	/**
	 * Keys are java.net.URL, whose equals and hashCode may resolve host names. Hashtable rejects
	 * null keys and values.
	 */
	private Hashtable<URL, URL> sitemapUrls;
	private URLToIndex urlToIndex;

	public void setUrlToIndex(URLToIndex urlToIndex) {
		this.urlToIndex = urlToIndex;
	}

	public URLToIndex getUrlToIndex() {
		return urlToIndex;
	}

	public BotExclusion() {
		_exclude = new Vector();
		sitemapAvailable = false;
		sitemapUrls = new Hashtable<URL, URL>();
	}

	public Hashtable<URL, URL> getSitemapurls_from_robot() {
		return sitemapUrls;
	}

	public void addSiteMapURL(URL normalsitemap, URL sitemap_url) {
		sitemapUrls.put(normalsitemap, sitemap_url);
	}

	public boolean isSitemap_available() {
		return sitemapAvailable;
	}

	public void setSiteMap_available(boolean smap_available) {
		this.sitemapAvailable = smap_available;
	}

	public void addExcludeElement(String element) {
		_exclude.add(element);
	}

	public Vector getAllExcludedElements() {
		return _exclude;
	}
}
