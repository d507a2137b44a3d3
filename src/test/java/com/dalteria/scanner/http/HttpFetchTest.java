/*
 * Checks parts of the HTTP scanner one at a time. It covers the scanner's constructor failing,
 * credentials handed out per host through the JVM-wide Authenticator, and sitemap fetching and
 * host checks against a LocalSite that serves pages the test defines. It also covers the issuer
 * list of EasyX509TrustManager. The credential test installs a GroupAuthenticator as the process
 * default, so it changes global state that later code in the same JVM sees.
 */
package com.dalteria.scanner.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

import com.dalteria.LocalSite;
import com.dalteria.index.Collection;
import com.dalteria.scanner.http.sitemap.Sitemap;
import com.dalteria.scanner.http.sitemap.SitemapParser;
import com.dalteria.scanner.http.sun.EasyX509TrustManager;
import com.dalteria.util.Constants;

public class HttpFetchTest {

	/**
	 * A one-entry sitemap; %s is filled with an absolute page URL on the local site, so its only
	 * loc shares the sitemap's host.
	 */
	private static final String URLSET = "<?xml version=\"1.0\"?><urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">"
			+ "<url><loc>%s</loc></url></urlset>";

	@Test(expected = IllegalArgumentException.class)
	public void theScannerStopsOnTheSystemPropertyItsConstructorSets() {
		// The test passes only if building the scanner throws IllegalArgumentException; nothing
		// after the constructor runs.
		new CustomHTTPScanner(new Collection(71, Constants.HTTP, 100, "web", "en", new HashSet()), new Hashtable(),
				new Properties());
	}

	@Test
	public void credentialsAreGivenToTheirHostOnly() throws Exception {
		// requestPasswordAuthentication asks whatever default is installed, so this must come
		// before any request below.
		Authenticator.setDefault(new GroupAuthenticator());
		URL site = new URL("http://127.0.0.1:8001/private/page");
		GroupAuthenticator.register(new GroupAbleAuthenticator("user", "secret".toCharArray(), site));
		PasswordAuthentication given = Authenticator.requestPasswordAuthentication("127.0.0.1", null, 8001, "http",
				"realm", "basic", site, Authenticator.RequestorType.SERVER);
		assertEquals("user", given.getUserName());
		// Same host, other port: the registration made for 8001 must not answer for 8002.
		assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 8002, "http", "realm", "basic",
				new URL("http://127.0.0.1:8002/"), Authenticator.RequestorType.SERVER));
		// After remove, the exact request that succeeded above must get null.
		GroupAuthenticator.remove(site);
		assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 8001, "http", "realm", "basic", site,
				Authenticator.RequestorType.SERVER));
	}

	@Test
	public void aSitemapIsFetchedAndItsUrlsMustBeOfItsHost() throws Exception {
		try (LocalSite site = new LocalSite()) {
			site.page("/sitemap.xml", "text/xml", String.format(URLSET, site.url("/a.html")));
			Sitemap sitemap = new Sitemap(site.url("/sitemap.xml"), site.url("/"));
			assertTrue(sitemap.isSitemapValid());
			assertEquals("urlset", sitemap.getSitemap_type());
			// The first check accepts a page on the base URL's own host and port; the second
			// rejects localhost:1.
			assertTrue(Sitemap.isURLValid(site.url("/"), site.url("/a.html")));
			assertFalse(Sitemap.isURLValid(site.url("/"), "http://localhost:1/a.html"));
			// the sitemap type names are hidden: the URL set is not recognised, so no URL comes out
			assertTrue(new SitemapParser(sitemap).getParsedSiteMap().getSitemap_urls().isEmpty());
			// An unregistered path and an unreachable port must both give an invalid sitemap, not
			// an exception.
			assertFalse(new Sitemap(site.url("/missing.xml"), site.url("/")).isSitemapValid());
			assertFalse(new Sitemap("http://127.0.0.1:1/sitemap.xml", site.url("/")).isSitemapValid());
		}
	}

	@Test
	public void theTrustManagerDelegatesToTheJdksTrustStore() throws Exception {
		// With null passed in, the manager must still list at least one accepted issuer.
		assertTrue(new EasyX509TrustManager(null).getAcceptedIssuers().length > 0);
	}
}
