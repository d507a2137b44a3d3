/*
 * Checks the CollectionManager registry and a Collection's document lookups through the shared
 * singleton: saving registers a collection under its id and name, added documents are found and
 * deleted by uid, and unknown ids, names and uids come back as null, 0, an empty string or an
 * empty map.
 */
package com.dalteria.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashSet;

import org.elasticsearch.common.xcontent.XContentFactory;
import org.junit.Test;

import com.dalteria.util.Constants;

public class CollectionTest {

	@Test
	public void documentsAddedToASavedCollectionAreFoundByUidAndDeleted() throws Exception {
		CollectionManager manager = CollectionManager.getInstance();
		Collection collection = new Collection(1, Constants.HTTP, 100, "web", "en", new HashSet());
		collection.save();
		// The manager must return the saved instance itself, not an equal copy.
		assertSame(collection, manager.getCollection(1));
		assertEquals(1, manager.getCollectionID("web"));

		collection.addDocument(XContentFactory.jsonBuilder().startObject().field("title", "one").endObject(),
				"http://localhost/one", "c1");
		collection.addDocument(XContentFactory.jsonBuilder().startObject().field("title", "two").endObject(),
				"http://localhost/two", "c2");

		assertEquals("http://localhost/two", collection.getDocumentUid("http://localhost/two"));
		// The status is a map of the stored fields.
		assertEquals("two", collection.getDocumentStatus("http://localhost/two").get("title"));
		collection.deleteDocumentByUID("http://localhost/two");
		// A deleted uid reads back as an empty string, not null, and the other document stays.
		assertEquals("", collection.getDocumentUid("http://localhost/two"));
		assertEquals("http://localhost/one", collection.getDocumentUid("http://localhost/one"));
	}

	@Test
	public void unknownCollectionsAndUidsAreReportedAsAbsent() throws Exception {
		CollectionManager manager = CollectionManager.getInstance();
		assertNull(manager.getCollection(4242));
		assertEquals(0, manager.getCollectionID("no such collection"));
		Collection collection = new Collection(2, Constants.FILESYSTEM, 100, "files", "en", new HashSet());
		collection.save();
		assertEquals("", collection.getDocumentUid("/no/such/file"));
		assertEquals(0, collection.getDocumentStatus("/no/such/file").size());
	}

	@Test(expected = CollectionException.class)
	public void reindexOfAnUnknownCollectionFails() throws Exception {
		// An id never saved makes reindex throw CollectionException.
		CollectionManager.getInstance().reindex(4243);
	}
}
