package com.dalteria.scanner.storm;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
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
			CollectionManager.getInstance().reindex(101);
			throw new AssertionError("the spout's two output fields are both named by empty hidden values");
		} catch (IllegalArgumentException expected) {
			assertEquals("duplicate field ''", expected.getMessage());
		}
	}

	@Test
	public void theUpdaterKeepsEachUrlUnderItsDigestInTheLocalHazelcastMap() throws Exception {
		CollectionManager.getInstance();
		new FastWebUpdatorBolt(102).store("http://127.0.0.1:1/page", Status.FETCHED, new Metadata(), new Date());
		assertEquals("http://127.0.0.1:1/page",
				Hazelcast.getMap("102").get(DigestUtils.md5Hex("http://127.0.0.1:1/page")));
	}
}
