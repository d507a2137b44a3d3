/*
 * Matches a query against the keywords of the documents in the ads collection and drops
 * advertisements already shown. It hands the rest to the report manager, which returns them keyed
 * to their impression ids. A click is resolved by fetching the advertisement by its numeric id and
 * returning its URL field. Both paths find the collection by its fixed id and talk to the embedded
 * node's client.
 */
package com.dalteria.ads.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;
import com.dalteria.ads.stats.ReportManager;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.storm.FieldsEnum;
import com.dalteria.util.Constants;

/**
 * Picks the advertisements of the ads collection for a query and resolves their clicks.
 */
public class ClientManager {

	/** The most advertisements served for one query. */
	private static final int MAX_ADS = 10;

	private static final ClientManager instance = new ClientManager();

	public static ClientManager getInstance() {
		return instance;
	}

	/**
	 * @param uids advertisements that must not be served again (already on the page)
	 * @return the advertisements whose keywords match the query, with their impression ids
	 */
	public Map<Advertisement, Long> prepareAdvertisements(String query, String ip, String referrer, List<Long> uids)
			throws ApplicationException {
		// A blank or whitespace-only query is refused before any search runs.
		if (query == null || query.trim().equals("")) {
			throw new ApplicationException("no query", "an advertisement needs a query to match");
		}
		Collection ads = adsCollection();
		// The query is lower-cased and at most MAX_ADS hits are fetched, so after filtering fewer
		// than ten may remain.
		SearchResponse response = client().prepareSearch(ads.getFileName())
				.setQuery(QueryBuilders.matchQuery(FieldsEnum.KEYWORDS.toString(), query.toLowerCase())).setSize(MAX_ADS)
				.get();
		List<Advertisement> found = new ArrayList<Advertisement>();
		for (SearchHit hit : response.getHits()) {
			Advertisement ad = toAdvertisement(hit.getId(), hit.getSource());
			// uids must not be null; an ad already on the page is dropped, not replaced by a
			// further hit.
			if (!uids.contains(ad.getUid())) {
				found.add(ad);
			}
		}
		return ReportManager.getInstance().prepareStatistics(query, ip, referrer, found);
	}

	/** @return the link of the clicked advertisement */
	public String processClickThrough(long uid) throws ApplicationException {
		Collection ads = adsCollection();
		GetResponse response = client().prepareGet(ads.getFileName(), Constants.getIndexType(ads.getIndexType()),
				Long.toString(uid)).get();
		if (!response.isExists()) {
			throw new ApplicationException("unknown advertisement " + uid, "no advertisement has the uid " + uid);
		}
		// Null when the stored document has no URL field.
		return (String) response.getSource().get(FieldsEnum.URL.toString());
	}

	private static Advertisement toAdvertisement(String id, Map<String, Object> source) {
		Advertisement ad = new Advertisement();
		// Advertisement document ids must be numeric; processClickThrough looks them up by the
		// same decimal string.
		ad.setUid(Long.parseLong(id));
		ad.setUrl((String) source.get(FieldsEnum.URL.toString()));
		ad.setTitle((String) source.get(FieldsEnum.TITLE.toString()));
		ad.setDescription((String) source.get(FieldsEnum.DESCRIPTION.toString()));
		ad.setKeywords((String) source.get(FieldsEnum.KEYWORDS.toString()));
		return ad;
	}

	private static Collection adsCollection() throws ApplicationException {
		Collection ads = CollectionManager.getInstance().getCollection(Constants.ADS_COLLECTION);
		if (ads == null) {
			throw new ApplicationException("no ads collection", "collection " + Constants.ADS_COLLECTION + " is missing");
		}
		return ads;
	}

	private static Client client() {
		// A new client is asked of the node on every call rather than kept.
		return CollectionManager.getInstance().getNode().client();
	}
}
