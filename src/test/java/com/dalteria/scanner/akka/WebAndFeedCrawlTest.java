/*
 * Runs the HTTP and feed crawl parts against a LocalSite on loopback. PageIndexer fetches one
 * entry given as depth, a bar and a URL, indexes it and hands back the links under the
 * collection's allowed roots one level deeper; PageStore queues such entries and hands each out
 * once, skipping repeats, bot exclusions, entries past the depth setting and malformed ones, and
 * is finished only when every handed-out entry is removed. Robots loading must give back pooled
 * connections, and a feed reindex is checked to index nothing.
 */
package com.dalteria.scanner.akka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.junit.Test;

import com.dalteria.LocalSite;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.akka.business.http.PageIndexer;
import com.dalteria.scanner.akka.business.http.PageParserRetriever;
import com.dalteria.scanner.akka.to.http.PageStore;
import com.dalteria.scanner.akka.to.http.URLToIndex;
import com.dalteria.util.Constants;

public class WebAndFeedCrawlTest {

	@Test
	public void aPageIsFetchedIndexedAndItsLinksUnderTheRootAreHandedBack() throws Exception {
		try (LocalSite site = new LocalSite()) {
			site.page("/", "text/html", "<html><head><title>Home</title></head><body>Welcome"
					+ "<a href=\"/a.html\">a</a><a href=\"http://localhost:1/out.html\">out</a></body></html>");
			Collection c = new Collection(61, Constants.HTTP, 100, "web", "en", new HashSet());
			c.save();
			// Added after save; only links under this root are handed back, so the link to
			// localhost:1 is dropped.
			c.getAllowRootFilters().add(site.url("/"));
			// Depth 0 marks the start page; its kept link comes back at depth 1.
			URLToIndex page = (URLToIndex) new PageIndexer(c, new Hashtable()).index(new URLToIndex("0|" + site.url("/")));
			assertTrue(page.isIndexed());
			assertEquals(Arrays.asList("1|" + site.url("/a.html")), page.getPagesToIndex());
			assertEquals("Home", c.getDocumentStatus(site.url("/").toLowerCase()).get("title"));

			// A 404 page comes back unindexed instead of throwing.
			URLToIndex missing = (URLToIndex) new PageIndexer(c, new Hashtable()).index(new URLToIndex("1|" + site.url("/gone.html")));
			assertFalse(missing.isIndexed());
		}
	}

	@Test
	public void thePageStoreHandsOutEachPageOnceWithinTheDepthReadAndOutsideTheExclusions() {
		Collection c = new Collection(63, Constants.HTTP, 100, "depth", "en", new HashSet());
		// the depth setting's name is hidden: every setting is read under ""
		c.getScannerSettings().setProperty("", "1");
		// The instance is discarded; only constructing it with this collection matters to the
		// store below.
		new PageParserRetriever(c);
		PageStore store = new PageStore();
		store.botExclusionAddAll(new Vector<String>(Collections.singleton("http://localhost/private/")));
		// Traced: 0|/ is handed out; 1|/ repeats the same URL and is skipped; /private/x falls
		// under the exclusion; 1|/one is kept; 2|/deep lies past depth 1; no level has no depth.
		// So next() gives / then /one, then null.
		store.addAll(Arrays.asList("0|http://localhost/", "1|http://localhost/", "1|http://localhost/private/x",
				"1|http://localhost/one", "2|http://localhost/deep", "no level"));
		URLToIndex first = store.next();
		assertEquals("http://localhost/", first.getCleanURL());
		assertEquals("http://localhost/one", store.next().getCleanURL());
		assertNull(store.next());
		// Removal matches the full entry with its depth; with the first page still in progress the
		// store is not finished.
		store.removeInProgress("1|http://localhost/one");
		assertFalse(store.isFinished());
		// getURL, unlike getCleanURL, gives the entry removeInProgress matches.
		store.removeInProgress(first.getURL());
		assertTrue(store.isFinished());
	}

	@Test(timeout = 20000)
	public void eachRobotsRequestGivesBackItsConnection() throws Exception {
		try (LocalSite site = new LocalSite()) {
			Collection c = new Collection(64, Constants.HTTP, 100, "robots", "en", new HashSet());
			c.getScannerSettings().setProperty("", "1");
			MultiThreadedHttpConnectionManager connections = new MultiThreadedHttpConnectionManager();
			// Two connections per host: if a refused robots request kept its connection, the third
			// pass would wait for a free one until the timeout.
			connections.setMaxConnectionsPerHost(2);
			HttpClient client = new HttpClient(connections);
			// the robots request is refused (its header name is hidden); a refused request must not keep its connection
			for (int i = 0; i < 4; i++) {
				// A new retriever each pass, all sharing one client and its pool.
				assertFalse(new PageParserRetriever(c).loadBotExclusion(site.url("/"), client).isSitemap_available());
			}
		}
	}

	@Test(timeout = 60000)
	public void aFeedReindexEndsAtTheFeedRequestWhoseHeaderNamesAreHidden() throws Exception {
		try (LocalSite site = new LocalSite()) {
			site.page("/feed.xml", "application/rss+xml", "<rss version=\"2.0\"><channel><title>F</title>"
					+ "<item><title>One</title><link>" + site.url("/one.html") + "</link></item></channel></rss>");
			Collection c = new Collection(62, Constants.FEED, 100, "feed", "en",
					new HashSet(Collections.singleton(site.url("/feed.xml"))));
			c.save();
			CollectionManager.getInstance().reindex(62);
			// the feed request carries headers named by hidden values: the server refuses it
			assertTrue(site.requests.isEmpty());
			// Nothing was indexed for the feed collection either.
			assertEquals(0, CollectionManager.getInstance().getNode().client().prepareCount(c.getFileName()).get().getCount());
		}
	}
}
