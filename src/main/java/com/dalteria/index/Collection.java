/*
 * Wraps one Elasticsearch index named after the collection id, plus the settings that scanners and
 * servlets read. save creates the index and registers the collection with CollectionManager. After
 * that, documents are indexed, looked up by uid and deleted through the manager's node client, and
 * every write refreshes so the change is searchable at once. Mutable settings objects are handed
 * out directly, so callers change the collection's own state.
 */
package com.dalteria.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.URIException;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.index.query.QueryBuilders;

import com.dalteria.index.percolate.Percolator;
import com.dalteria.util.Constants;

/**
 * One collection: its settings and the Elasticsearch index that holds its documents.
 */
public class Collection extends BaseCollection {

	/** Fields every document gets besides its own. */
	public static final String UID_FIELD = "uid";
	/** Where a document keeps an older uid (an advertisement keeps its URL there). */
	public static final String OLD_UID_FIELD = "old_uid";
	public static final String CHECKSUM_FIELD = "checksum";
	public static final String INDEXDATE_FIELD = "indexdate";

	/** Folder of the collection data, for tools run outside the web application. */
	public static String basePath;

	private final int collectionID;
	private final int collectionType;
	private final int indexType;
	private String name;
	private String languageCode;
	private final ArrayList rootURLs;
	private Properties settings = new Properties();
	/** The scanners read their settings without checking for null: an absent one reads as "". */
	private final Properties scannerSettings = new Properties() {
		@Override
		public String getProperty(String key) {
			String value = super.getProperty(key);
			return value == null ? "" : value;
		}
	};
	private final List<String> allowRootFilters = new ArrayList<String>();
	private final Hashtable<String, Properties> formatProperties = new Hashtable<String, Properties>();
	private final Map<String, String> mappedUrls = new HashMap<String, String>();
	private boolean train;
	private boolean trained;

	public Collection(int collectionID, int collectionType, int indexType, String name, String languageCode,
			HashSet rootURLs) {
		this.collectionID = collectionID;
		this.collectionType = collectionType;
		this.indexType = indexType;
		this.name = name;
		this.languageCode = languageCode;
		// Copied into a list, so later changes to the caller's set do not reach the collection.
		this.rootURLs = new ArrayList(rootURLs);
		// Collection 7 gets the index name collection7; the id alone ties a collection to its
		// index.
		this.fileName = "collection" + collectionID;
	}

	/**
	 * Creates the collection's index when it is missing and makes the collection known to
	 * the {@link CollectionManager}.
	 */
	public void save() {
		Client client = client();
		if (!client.admin().indices().prepareExists(fileName).get().isExists()) {
			// uid and old_uid are mapped unanalyzed so the term queries of deleteDocumentByUID
			// match the exact stored string, such as a whole URL, rather than its tokens.
			client.admin().indices().prepareCreate(fileName).addMapping(Constants.getIndexType(indexType), UID_FIELD,
					"type=string,index=not_analyzed", OLD_UID_FIELD, "type=string,index=not_analyzed").get();
			// Waiting for yellow lets the first document write find the new index's primary shard
			// allocated.
			client.admin().cluster().prepareHealth(fileName).setWaitForYellowStatus().get();
		}
		// Registering happens whether or not the index already existed, so saving again rewrites
		// the stored definition.
		CollectionManager.getInstance().register(this);
	}

	public void addDocument(XContentBuilder doc, String id, String checksum) throws CollectionException {
		try {
			// The builder is turned into a map so uid, checksum and index date can be added,
			// overwriting any fields of those names in the document.
			Map<String, Object> source = XContentHelper.convertToMap(doc.bytes(), false).v2();
			source.put(UID_FIELD, id);
			source.put(CHECKSUM_FIELD, checksum);
			source.put(INDEXDATE_FIELD, new Date());
			client().prepareIndex(fileName, Constants.getIndexType(indexType), id).setSource(source)
					.setRefresh(true).get();
			// Percolation gets the original builder, which lacks the three added fields.
			Percolator.percolate(name, Constants.getIndexType(indexType), doc);
		} catch (Exception e) {
			throw new CollectionException(name + ": " + id + " not indexed: " + e);
		}
	}

	public void deleteDocumentByUID(String uid) throws URIException {
		// A match on either field deletes the document, so a document can be removed by its
		// current uid or its old one.
		client().prepareDeleteByQuery(fileName).setQuery(QueryBuilders.boolQuery()
				.should(QueryBuilders.termQuery(UID_FIELD, uid)).should(QueryBuilders.termQuery(OLD_UID_FIELD, uid))).get();
		refresh();
	}

	/** @return the uid of the document indexed under that URL or path, or "" */
	public String getDocumentUid(String urlOrPath) {
		// The key is lower-cased and trimmed before the lookup, so this finds only documents whose
		// id was stored in that form.
		Map<String, Object> source = getDocumentStatus(urlOrPath.toLowerCase().trim());
		Object uid = source.get(UID_FIELD);
		return uid == null ? "" : uid.toString();
	}

	/** @return the time the document was indexed, as Elasticsearch stores dates */
	public String getDocumentIndexDate(String uid) {
		Object date = getDocumentStatus(uid).get(INDEXDATE_FIELD);
		return date == null ? "" : date.toString();
	}

	/** @return the stored fields of the document, empty when there is none */
	public Map getDocumentStatus(String uid) {
		GetResponse response = client().prepareGet(fileName, Constants.getIndexType(indexType), uid).get();
		// The two getters above rely on the empty map to return "" instead of failing on a null.
		return response.isExists() ? response.getSourceAsMap() : new HashMap<String, Object>();
	}

	/** @return the kind of the document: the extension of its file name */
	public String getDocumenttype(String path) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		// Only the last path segment counts: "/a.b/Report.PDF" gives "pdf" and "/a.b/README" gives
		// "".
		return file.indexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.') + 1).toLowerCase();
	}

	/** Removes every document of the collection. */
	public void clear() {
		client().prepareDeleteByQuery(fileName).setQuery(QueryBuilders.matchAllQuery()).get();
		refresh();
	}

	/** Makes what was added or removed visible to searches. */
	public void refresh() {
		client().admin().indices().prepareRefresh(fileName).get();
	}

	private Client client() {
		return CollectionManager.getInstance().getNode().client();
	}

	public int getCollectionID() {
		return collectionID;
	}

	public int getCollectionType() {
		return collectionType;
	}

	public int getIndexType() {
		return indexType;
	}

	public String getName() {
		return name;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public ArrayList getRootURLs() {
		return rootURLs;
	}

	public Properties getSettings() {
		return settings;
	}

	public Properties getScannerSettings() {
		return scannerSettings;
	}

	public List<String> getAllowRootFilters() {
		return allowRootFilters;
	}

	public Hashtable<String, Properties> getFormatProperties() {
		return formatProperties;
	}

	public Map<String, String> getMappedUrls() {
		return mappedUrls;
	}

	public boolean isTrain() {
		return train;
	}

	public boolean isTrained() {
		return trained;
	}

	public void setTrained(boolean trained) {
		this.trained = trained;
	}
}
