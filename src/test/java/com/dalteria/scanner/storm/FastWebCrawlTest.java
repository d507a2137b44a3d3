/*
 * Tests the fast web crawl path in three steps. The first reindexes a FASTWEB collection. The
 * second has the updater bolt store a URL in a Hazelcast map named after the bolt's id. The third
 * has the indexer bolt turn one mocked tuple into a document of its collection. Collections 101 to
 * 103 live in the shared CollectionManager state, so the ids must stay distinct.
 */
package com.dalteria.scanner.storm;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import backtype.storm.task.OutputCollector;
import backtype.storm.tuple.Tuple;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.storm.web.FastWebIndexerBolt;
import com.dalteria.scanner.storm.web.FastWebUpdatorBolt;
import com.dalteria.util.Constants;
import com.digitalpebble.storm.crawler.Metadata;
import com.digitalpebble.storm.crawler.persistence.Status;
import com.hazelcast.core.Hazelcast;

public class FastWebCrawlTest {

	@Test
	public void aFastWebReindexStopsBuildingItsTopologyOnTheSpoutsHiddenFieldNames() throws Exception {
		new Collection(101, Constants.FASTWEB, 100, "fast", "en",
				new HashSet(Collections.singleton("http://127.0.0.1:1/"))).save();
		try {
			// The test passes only if reindex throws IllegalArgumentException with exactly the
			// message checked below.
			CollectionManager.getInstance().reindex(101);
			throw new AssertionError("the spout's two output fields are both named by empty hidden values");
		} catch (IllegalArgumentException expected) {
			assertEquals("duplicate field ''", expected.getMessage());
		}
	}

	@Test
	public void theUpdaterKeepsEachUrlUnderItsDigestInTheLocalHazelcastMap() throws Exception {
		// Called only for its start-up side effects; the returned manager is not used.
		CollectionManager.getInstance();
		// Storing one FETCHED URL must put the URL as the value, under its MD5 hex digest as the
		// key, in the map named "102".
		new FastWebUpdatorBolt(102).store("http://127.0.0.1:1/page", Status.FETCHED, new Metadata(), new Date());
		assertEquals("http://127.0.0.1:1/page",
				Hazelcast.getMap("102").get(DigestUtils.md5Hex("http://127.0.0.1:1/page")));
	}

	@Test
	public void theIndexerAddsEachParsedPageToTheCollection() throws Exception {
		Collection c = new Collection(103, Constants.FASTWEB, 100, "fast pages", "en", new HashSet());
		c.save();
		Metadata metadata = new Metadata();
		metadata.setValue("parse.title", "Fast page");
		// Only url, text and metadata are stubbed; any other field asked of this Mockito mock
		// gives null.
		Tuple page = mock(Tuple.class);
		when(page.getStringByField("url")).thenReturn("http://127.0.0.1:1/Page");
		when(page.getStringByField("text")).thenReturn("Fast text");
		when(page.getValueByField("metadata")).thenReturn(metadata);
		OutputCollector collector = mock(OutputCollector.class);
		FastWebIndexerBolt bolt = new FastWebIndexerBolt(103);
		// prepare gets null config and context, so the bolt must not need them; execute acks
		// through the collector given here.
		bolt.prepare(null, null, collector);
		bolt.execute(page);
		verify(collector).ack(page);
		// The lookup uses /page though the tuple sent /Page, so the indexer is expected to store
		// the URL in lower case.
		Map doc = c.getDocumentStatus("http://127.0.0.1:1/page");
		assertEquals("Fast page", doc.get("title"));
		assertEquals("Fast text", doc.get("content"));
		// colname must be the collection's name, "fast pages", which the tuple never carries.
		assertEquals("fast pages", doc.get("colname"));
	}
}
