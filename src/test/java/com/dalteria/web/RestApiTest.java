/*
 * Calls the REST API through WebApp. The word cloud endpoint must count the terms of one field
 * over three documents indexed into a custom collection. The collection-add endpoint must fail
 * before any collection is made.
 */
package com.dalteria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.elasticsearch.common.xcontent.XContentFactory;
import org.junit.Test;

import com.dalteria.WebApp;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.util.Constants;

public class RestApiTest {

	@Test
	public void theWordCloudCountsTheTermsOfAFieldOverTheCollection() throws Exception {
		// Made only for its side effects; the answer is not checked.
		WebApp.call("GET", "/categories", null, null);
		Collection c = new Collection(91, Constants.CUSTOM, Constants.CUSTOM_INDEX, "cloud", "en", new HashSet());
		c.save();
		// Apple and red appear twice each and green and cherry once, so size=2 must return apple:2
		// and red:2.
		String[] titles = { "red apple", "green apple", "red cherry" };
		for (int i = 0; i < titles.length; i++) {
			c.addDocument(XContentFactory.jsonBuilder().startObject().field("title", titles[i]).endObject(), "d" + i, "c");
		}
		String answer = WebApp.call("GET", "/rest/v1/wordcloud?col=91&field=title&size=2&filter=", null, null);
		assertTrue(answer, answer.startsWith("200 [{"));
		assertTrue(answer, answer.contains("\"apple\":2") && answer.contains("\"red\":2"));
		// An unknown collection id gives 200 with an empty body, not an error.
		assertEquals("200 ", WebApp.call("GET", "/rest/v1/wordcloud?col=4242&field=title&size=2&filter=", null, null));
	}

	@Test
	public void theCollectionApiStopsAtTheApiKeyCheck() throws Exception {
		String answer = WebApp.call("POST", "/rest/v1/api/coladd", "application/json",
				"{\"apikey\":\"key\",\"licenseid\":\"id\",\"document\":{\"colname\":\"made by rest\"}}");
		// the configuration that holds the API key cannot be read: its element names are hidden
		assertTrue(answer, answer.startsWith("500 {\"status\":500"));
		// A result of 0 for this name means the rejected request created no collection.
		assertEquals(0, CollectionManager.getInstance().getCollectionID("made by rest"));
	}
}
