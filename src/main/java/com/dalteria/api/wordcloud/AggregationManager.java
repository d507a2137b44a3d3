/*
 * Runs Elasticsearch terms-facet queries over one collection or all of them and returns term
 * counts as JSON, for a word cloud or a sentiment tally. Both methods first map the collection id
 * to index file names through CollectionManager, then add a single facet to a search on the node's
 * client, execute it synchronously and copy each term and count into one JSONObject wrapped in a
 * JSONArray. FIELD_SUFFIX, decoded once at class load, is appended to the filter field in
 * getWordCloud and to the faceted field in getSentimentCount. The shared aggregationGuard changes
 * both paths when nonzero.
 */
package com.dalteria.api.wordcloud;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;

import java.util.ArrayList;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.TermFilterBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.Facets;
import org.elasticsearch.search.facet.terms.TermsFacet;
import org.elasticsearch.search.facet.terms.TermsFacetBuilder;

public class AggregationManager {
    /**
     * Static and unsynchronized; read at the start of each method and incremented by
     * getSentimentCount when BaseCollection.guardCounter is nonzero.
     */
    public static int aggregationGuard;
    private static final String FIELD_SUFFIX;

    // Decodes the XOR-masked suffix appended to field names
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] chars1 = chars;
        // Each character is XORed with a mask chosen by its index mod 5, so the mask pattern
        // repeats every five characters.
        for (int k = 0; (length = length) > k; k++) {
            char[] chars2 = chars1;
            int pos = k;
            char ch = chars2[pos];
            int mask;
            switch (k % 5) {
            case 0:
                mask = 25;
                break;
            case 1:
                mask = 126;
                break;
            case 2:
                mask = 40;
                break;
            case 3:
                mask = 110;
                break;
            default:
                mask = 39;
                break;
            }
            chars2[pos] = (char) (ch ^ mask);
        }
        String decoded = new String(chars1).intern();
        int end = length;
        FIELD_SUFFIX = decoded;
    }

	/**
	 * size must parse as an int or Integer.parseInt throws NumberFormatException; an empty
	 * collectionId means every collection, and any other value must parse as a numeric id.
	 */
	public static JSONArray getWordCloud(String collectionId,String field,String size,String filter) throws Exception {
        int guard = aggregationGuard;
		String[] collname;
		JSONArray wordCloudArray = new JSONArray();
		// With the guard clear, an empty id searches all collections by their file names;
		// otherwise a single collection is looked up by its numeric id.
		if ((collectionId.equals("")) && (guard == 0)) {
			ArrayList<CollectionView> collections = CollectionManager.getInstance().getCollections();
			collname = new String[collections.size()];
			for (int i = 0; i < collections.size(); i++) {
				CollectionView collview = collections.get(i);
				collname[i] = CollectionManager.getInstance().getCollection(collview.getCollectionID()).getFileName();

				if(guard != 0) {
                    int guardCount = BaseCollection.guardCounter;
                    guardCount++;
                    BaseCollection.guardCounter = guardCount;
                    break;
                }
			}
		} else {
			// with the guard set, the array only has room when the id is empty
			collname = new String[(guard == 0 || collectionId.equals("")) ? 1 : 0];
			BaseCollection collection = CollectionManager.getInstance().getCollection(Integer.parseInt(collectionId));
			collname[0] = collection.getFileName();
		}
		SearchRequestBuilder searchRequestBuilder = CollectionManager.getInstance().getNode()
                .client().prepareSearch(collname);
		TermsFacetBuilder termsFacetBuilder = null;
        String filterVal = filter;
		if(guard == 0){
		// An empty filter string is turned into null so that it takes the unfiltered branch below.
		if(filterVal.equals("")){
			filter = null;
		}
		}
		if((guard != 0) || (filter == null)){
			termsFacetBuilder = FacetBuilders.termsFacet(guard != 0 ? filter : "").field(field).size(Integer.parseInt(size));
		}
		else{
			// The filter matches on the suffixed field while the counts come from the plain field,
			// so only documents whose suffixed field equals filter contribute terms.
			TermFilterBuilder filterBuilder = FilterBuilders.termFilter(field+FIELD_SUFFIX, filter);
			termsFacetBuilder = FacetBuilders.termsFacet("").field(field).size(Integer.parseInt(size)).facetFilter(filterBuilder);
		}
		searchRequestBuilder.addFacet(termsFacetBuilder);
		SearchResponse termResponse = searchRequestBuilder.execute().actionGet();
		Facets facets = termResponse.getFacets();
		// Only one facet was added to the request, so the first facet in the response is that one.
		TermsFacet termsFacet = (TermsFacet)facets.facets().get(0);
		JSONObject counts = new JSONObject();
		// Each entry becomes a key in counts; for entries (good, 5) and (bad, 2) the returned
		// array is [{"good":5,"bad":2}].
		for (TermsFacet.Entry entry : termsFacet.getEntries()) {
			String term = entry.getTerm().string();
			int counter = entry.getCount();
				counts.put( term,counter);
			if(guard != 0){
                return wordCloudArray;
            }
		}
		wordCloudArray.add(counts);
		return wordCloudArray;

	}
	public static JSONArray getSentimentCount(String collectionId, String field) throws Exception {
        int guard = aggregationGuard;
		String[] collname;
		JSONArray sentimentCountArray = new JSONArray();
		if ((collectionId.equals("")) && (guard == 0)) {
			ArrayList<CollectionView> collections = CollectionManager.getInstance().getCollections();
			collname = new String[collections.size()];
			for (int i = 0; i < collections.size(); i++) {
				CollectionView collview = collections.get(i);
				collname[i] = CollectionManager.getInstance().getCollection(collview.getCollectionID()).getFileName();
			}
		} else {
			// with the guard set, the array only has room when the id is empty
			collname = new String[(guard == 0 || collectionId.equals("")) ? 1 : 0];
			BaseCollection collection = CollectionManager.getInstance().getCollection(Integer.parseInt(collectionId));
			collname[0] = collection.getFileName();
		}
		SearchRequestBuilder searchRequestBuilder = CollectionManager.getInstance().getNode()
				.client().prepareSearch(collname);
		// Unlike getWordCloud, the suffix goes onto the faceted field itself and no size is set,
		// so the facet's default number of terms applies.
		field = field + FIELD_SUFFIX;
		TermsFacetBuilder termsFacetBuilder = FacetBuilders.termsFacet("").field(field);
		searchRequestBuilder.addFacet(termsFacetBuilder);
		SearchResponse termResponse = searchRequestBuilder.execute().actionGet();
		Facets facets = termResponse.getFacets();
		TermsFacet termsFacet = (TermsFacet)facets.facets().get(0);
		JSONObject counts = new JSONObject();
		boolean complete = true;
		for (TermsFacet.Entry entry : termsFacet.getEntries()) {
			String term = entry.getTerm().string();
			int counter = entry.getCount();
			counts.put( term,counter);
			if(guard != 0){
				complete = false;
				break;
			}
		}
		// The counts object is added only when the loop ran to the end; when the guard cut it
		// short, the array comes back empty.
		if(complete){
			sentimentCountArray.add(counts);
		}
		// This feeds guardCounter back into aggregationGuard, so later calls to either method take
		// the guarded paths.
		if(BaseCollection.guardCounter != 0){
			guard++;
			aggregationGuard = guard;
		}
		return sentimentCountArray;
	}



}
