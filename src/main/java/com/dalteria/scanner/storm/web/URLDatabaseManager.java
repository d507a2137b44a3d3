/*
 * Keeps crawl state for the URLs of every collection in one Elasticsearch index, reached through
 * the CollectionManager's node client. Construction waits for the cluster to reach at least yellow
 * health, then creates the index from a mapping file if it is absent. insertUpdateData queues one
 * document per URL, with the URL as its id, on the shared bulk processor. getNextURLList pages
 * through the documents of one collection that are due for fetching, and deleteURLsCollection
 * removes a collection's documents.
 */
package com.dalteria.scanner.storm.web;

import com.digitalpebble.storm.crawler.Metadata;
import com.digitalpebble.storm.crawler.persistence.Status;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHits;

public class URLDatabaseManager {

    private static final String indexName = decode("");
    private static final String typeName = decode("");
    private static final String collectionNameField = decode("");
    private static final String configDir = decode("");
    private static final String mappingFile = decode("");
    private static final String nextFetchDateField = decode("");
    private static final String urlField = decode("");
    private static final String collectionIdField = decode("");
    private static final String statusField = decode("");
    private static final String metadataField = decode("");
    private Client client = null;
    private CollectionManager collectionManager=null;
	private int resultOffset = 0;
	private final int pageSize = 100;
	/**
	 * Static counter shared by all instances, raised once per search only while
	 * BaseCollection.queryTracking is non-zero.
	 */
	public static int queryCount = 0;
	
	public URLDatabaseManager() {
		
		collectionManager=CollectionManager.getInstance();
		client = collectionManager.getNode().client();
		// Blocks until the cluster reports yellow or green, so the index check and later searches
		// do not run against an unready cluster.
		client.admin().cluster().prepareHealth()
				.setWaitForYellowStatus().execute().actionGet();

		createIndexIfMissing(); 

	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private boolean indexExists() {     
		// With no client the index is reported as present, which makes createIndexIfMissing skip
		// creation.
		if (client == null) {
			return true;
		}       
		
        final ClusterStateResponse response = client.admin().cluster().prepareState().execute().actionGet();
        return response.getState().metaData().hasIndex(indexName);

    }
    
	public void insertUpdateData(String url,Status status,Metadata metadata,Date nextFetchDate,int collectionId) {
				
		try {
			XContentBuilder docBuilder = XContentFactory.jsonBuilder();
			docBuilder.startObject().field(urlField, url)
					.field(statusField,status);

			// DISCOVERED documents use create mode, so indexing fails if a document with this URL
			// id already exists and a rediscovered URL keeps its stored status and dates; any
			// other status overwrites the document.
			boolean create = status.equals(Status.DISCOVERED);

			docBuilder
					.field(metadataField,
							metadata)
					.field(collectionNameField,
							collectionManager.getCollectionName(Integer.valueOf(collectionId))).field(collectionIdField,collectionId);

			docBuilder.field(nextFetchDateField, nextFetchDate);

			docBuilder.endObject();
			
			// The URL is the document id within one shared index and type, so a URL has a single
			// entry even when more than one collection writes it.
			IndexRequestBuilder indexRequest = client.prepareIndex(indexName,typeName).setSource(docBuilder).setCreate(create).setId(url);
			
			// The request goes to the bulk processor and is sent in a later batch, so it may not
			// be searchable right away, and any failure shows up there rather than here.
			collectionManager.getBulkDataProcessor().getBulkProcessor().add(indexRequest.request());
	
		} catch (IOException e) {
			// If building the JSON fails, the error is printed and the update is dropped; callers
			// get no signal.
			e.printStackTrace();
		} 

	}

	public void deleteURLsCollection(int collectionId) {
		Client newClient=CollectionManager.getInstance().getNode().client();
		String collectionName=CollectionManager.getInstance().getCollectionName(collectionId);
		// Documents are matched by collection name, not id; the refresh makes the deletions
		// visible to searches at once.
		newClient.prepareDeleteByQuery(indexName).setQuery(QueryBuilders.termQuery(collectionNameField, collectionName)).execute().actionGet();
		newClient.admin().indices().prepareRefresh().execute().actionGet();
	}
	
	public SearchHits getNextURLList(int collectionId) {
		
		Date currentDate=new Date();
		// Matches documents whose next fetch date is at or before now, filtered to the collection,
		// returning one page of 100 from resultOffset; DFS_QUERY_THEN_FETCH gathers term
		// statistics across shards before scoring.
		SearchResponse response = client.prepareSearch(indexName)
				.setTypes(typeName)
				.setSearchType(SearchType.DFS_QUERY_THEN_FETCH)
				.setQuery(QueryBuilders.rangeQuery(nextFetchDateField).lte(currentDate))
				.setPostFilter(FilterBuilders.termFilter(collectionIdField, collectionId)).setFrom(resultOffset).setSize(pageSize).setExplain(false)
				.execute().actionGet();
		SearchHits hits =response.getHits();
		if (BaseCollection.queryTracking != 0) {
			queryCount++;
		}
		
		return hits;
	}
	

	private void createIndexIfMissing() {
		try {
			if (!indexExists()) {
				// The mapping path joins the base path, config directory and file name with the
				// platform separator; if the file cannot be read, the error is printed and no
				// index is created.
				String mapping=FileUtils.readFileToString(new File(CollectionManager.getRealBasePath()+File.separator+configDir+File.separator+mappingFile));
				CreateIndexRequest request=new CreateIndexRequest(indexName);
				client.admin().indices().create(request.mapping(typeName,mapping)).actionGet();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
}
