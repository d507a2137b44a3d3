/*
 * Exercises the ad pipeline end to end: the class setup saves and empties the ads collection and
 * adds two ads keyed by uid, then tests serve ads matching a query, follow a click-through, leave
 * out ads already shown, reject an unknown uid, post to the ads servlet through WebApp, and index
 * an ad by keyword.
 */
package com.dalteria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.elasticsearch.common.xcontent.XContentFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalteria.ApplicationException;
import com.dalteria.WebApp;
import com.dalteria.ads.adverts.Advertisement;
import com.dalteria.ads.adverts.SBApiManager;
import com.dalteria.ads.client.ClientManager;
import com.dalteria.index.Collection;
import com.dalteria.scanner.storm.FieldsEnum;
import com.dalteria.util.Constants;

public class AdsTest {

	private static Collection ads;

	@BeforeClass
	public static void adsCollection() throws Exception {
		ads = new Collection(Constants.ADS_COLLECTION, Constants.CUSTOM, Constants.CUSTOM_INDEX, "ads", "en", new HashSet());
		ads.save();
		// Clearing after save drops documents from earlier runs, so exactly the two ads below
		// exist.
		ads.clear();
		for (long uid : new long[] { 1, 2 }) {
			// Ad 1 has keywords fresh apples and ad 2 used cars, so a query for apples matches
			// only ad 1.
			ads.addDocument(XContentFactory.jsonBuilder().startObject()
					.field(FieldsEnum.URL.toString(), "http://localhost/ad" + uid)
					.field(FieldsEnum.TITLE.toString(), "Ad " + uid)
					.field(FieldsEnum.KEYWORDS.toString(), uid == 1 ? "fresh apples" : "used cars").endObject(),
					Long.toString(uid), "c" + uid);
		}
	}

	@Test
	public void adsMatchingAQueryAreServedWithImpressionsAndClickedThrough() throws Exception {
		Map<Advertisement, Long> served = ClientManager.getInstance().prepareAdvertisements("apples", "127.0.0.1", null,
				Collections.<Long>emptyList());
		assertEquals(1, served.size());
		Advertisement ad = served.keySet().iterator().next();
		assertEquals(1L, ad.getUid());
		// The value mapped to the served ad must be positive.
		assertTrue(served.get(ad) > 0);
		assertEquals("http://localhost/ad1", ClientManager.getInstance().processClickThrough(1));
		// Listing uid 1 as already shown leaves nothing to serve for the same query.
		assertTrue(ClientManager.getInstance().prepareAdvertisements("apples", "127.0.0.1", null, Arrays.asList(1L)).isEmpty());
	}

	@Test(expected = ApplicationException.class)
	public void anUnknownAdCannotBeClicked() throws Exception {
		ClientManager.getInstance().processClickThrough(77);
	}

	@Test
	public void theClientServletStopsOnItsHiddenRequestEncoding() throws Exception {
		String answer = WebApp.call("POST", "/ads?uid=1", "application/x-www-form-urlencoded", "");
		// The whole answer is the assertion message, so a failure prints the actual status and
		// body; a 500 naming IllegalCharsetNameException is expected.
		assertTrue(answer, answer.startsWith("500 ") && answer.contains("IllegalCharsetNameException"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anAdWithKeywordsStopsAtTheScannerThatWouldFetchThem() {
		Advertisement ad = new Advertisement();
		ad.setUid(3);
		ad.setUrl("http://localhost/ad3");
		ad.setType(Advertisement.AD_TYPE_TEXT);
		ad.setKeywordsFieldType(Advertisement.KEYWORDS_FIELD_TYPE_STRING);
		ad.setKeywords("fresh pears");
		// Indexing this keyword ad must throw IllegalArgumentException.
		SBApiManager.getInstance().indexAdvertisement(ad);
	}
}
