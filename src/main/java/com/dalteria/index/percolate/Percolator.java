/*
 * Matches incoming documents against stored percolator queries and turns the matching alert
 * definitions into Alert objects. It also creates the indices those alerts need and keeps
 * scheduled percolator jobs in step with the stored alert documents. percolate runs when content
 * is indexed: it percolates the document, looks up the matching alert documents by id, reads their
 * fields and hands each Alert to addalerttoindex. initPercolatorCollections should run before
 * anything reads or writes PERCOLATOR_INDEX. addFacetQueryToPercolator stores a query and then
 * rebuilds every schedule through updatepercolatorSchedules. All methods share the decoded
 * stringTable and the abortFlag switch.
 */
package com.dalteria.index.percolate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.CollectionManager;
import com.dalteria.scheduler.ScheduleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Map;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.percolate.PercolateRequestBuilder;
import org.elasticsearch.action.percolate.PercolateResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.IdsQueryBuilder;
import org.elasticsearch.index.query.MatchAllQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

public class Percolator {
	/**
	 * Index holding both the registered percolator queries and the alert documents that percolate,
	 * initPercolatorSchedules and updatepercolatorSchedules read back; it is assigned once in the
	 * static initializer.
	 */
	public static final String PERCOLATOR_INDEX;
	/**
	 * Used as the document type for storing queries in addFacetQueryToPercolator and as the type
	 * filter when searching them, so all three operations must agree on it.
	 */
	public static final String PERCOLATOR_ALERT_TYPE = "";
	/**
	 * Read once into a local at the start of each method, so setting it while a call is running
	 * has no effect on that call.
	 */
	public static boolean abortFlag;
	/**
	 * Filled by the static initializer before any method can run; every index from 0 to 22 is read
	 * somewhere in this class.
	 */
	private static final String[] stringTable = new String[23];

	/**
	 * Percolates one document, fetches the alert documents whose ids came back as matches, and
	 * indexes an Alert for each one whose creator field equals stringTable[3]. Any failure is
	 * printed and swallowed, so callers never see an exception.
	 */
	public static void percolate(final String collection, final String type, final XContentBuilder contentBuilder) {
		// With the snapshot set, the percolate request is still sent, but the method returns on
		// the first match before any search or indexing.
		boolean abort = abortFlag;
		try {
			final Client client = CollectionManager.getInstance().getNode().client();
			final PercolateRequestBuilder percolateRequestBuilder = client.preparePercolate().setIndices(PERCOLATOR_INDEX);
			percolateRequestBuilder.setDocumentType(type);
			// The document JSON is sent wrapped between a table prefix and a suffix, not as a bare
			// document.
			percolateRequestBuilder.setSource(stringTable[9] + contentBuilder.string() + "");
			final PercolateResponse percolateResponse = percolateRequestBuilder.execute().actionGet();
			final PercolateResponse.Match[] matches = percolateResponse.getMatches();
			if (matches.length > 0) {
				final ArrayList<String> items = new ArrayList<String>();
				for (final PercolateResponse.Match match : matches) {
					items.add(match.getId().toString());
					if (abort) {
						return;
					}
				}
				final String[] array = items.toArray(new String[items.size()]);
				final IdsQueryBuilder queryBuilder = QueryBuilders.idsQuery(PERCOLATOR_ALERT_TYPE).addIds(array);
				// Setting the size to the number of ids lets every matched alert come back in one
				// page; the default page size would cut off larger match sets.
				final SearchResponse searchResponse = client.prepareSearch(PERCOLATOR_INDEX).setTypes(PERCOLATOR_ALERT_TYPE).setQuery(queryBuilder).setSize(array.length).execute().actionGet();
				// No stored alert document exists for the matched ids, so there is nothing to
				// build.
				if ((int) searchResponse.getHits().getTotalHits() <= 0) {
					return;
				}
				// Gson's get returns null for an absent key, so a document missing any of these
				// six fields throws NullPointerException here and the outer catch drops every
				// alert for this document.
				final JsonObject collectionObject = new JsonParser().parse(contentBuilder.string()).getAsJsonObject();
				final String collectionName = collectionObject.get(stringTable[15]).toString();
				final String collectionid = collectionObject.get(stringTable[13]).toString();
				final String from = collectionObject.get(stringTable[14]).toString();
				final String contentid = collectionObject.get(stringTable[17]).toString();
				final String emailIds = collectionObject.get(stringTable[10]).toString();
				final String ruiName = collectionObject.get(stringTable[4]).toString();
				final ArrayList<Alert> alertList = new ArrayList<Alert>();
				for (final SearchHit hit : searchResponse.getHits().hits()) {
					String displayName = "";
					String alertEvent = "";
					String emailTakenFrom = "";
					String frequency = "";
					Date fromDate = null;
					String createdBy = "";
					if (abort) {
						return;
					}
					// Keys in a source map are unique, so each local is set at most once per hit;
					// keys not in the table are ignored.
					for (final Map.Entry<String, Object> entry : hit.getSource().entrySet()) {
						if (entry.getKey().equals(stringTable[11])) {
							displayName = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[16])) {
							alertEvent = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[8])) {
							emailTakenFrom = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[5])) {
							frequency = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[12])) {
							// A value that does not fit the table's date pattern throws
							// ParseException, which ends the whole method through the outer catch,
							// not just this hit.
							fromDate = new SimpleDateFormat(stringTable[6]).parse((String) entry.getValue());
						}
						if (entry.getKey().equals(stringTable[7])) {
							createdBy = (String) entry.getValue();
						}
						if (abort) {
							break;
						}
					}
					// Blank fields fall back to table defaults; emailTakenFrom uses
					// stringTable[1], the same entry getMinutesForFrequency maps to 10080.
					if (frequency.trim().equals("")) {
						frequency = stringTable[18];
					}
					if (emailTakenFrom.trim().equals("")) {
						emailTakenFrom = stringTable[1];
					}
					if (createdBy.trim().equals(stringTable[3])) {
						// parseInt runs only for accepted hits; a non-numeric frequency throws
						// NumberFormatException and abandons all remaining alerts.
						alertList.add(new Alert(displayName, alertEvent, emailTakenFrom, fromDate, Integer.parseInt(frequency.trim())));
					}
					if (abort) {
						break;
					}
				}
				// The JSON values are quoted; strip the surrounding quotes
				final ListIterator<Alert> alertIterator = alertList.listIterator();
				while (alertIterator.hasNext()) {
					final Alert alert = alertIterator.next();
					// For example, the JSON string "abc" prints as "\"abc\"" (5 characters), and
					// substring(1, 4) gives abc.
					alert.emailIds = (emailIds.length() > 0 ? emailIds.substring(1, emailIds.length() - 1) : "");
					alert.contentId = (contentid.length() > 0 ? contentid.substring(1, contentid.length() - 1) : "");
					alert.collectionName = (collectionName.length() > 0 ? collectionName.substring(1, collectionName.length() - 1) : "");
					alert.collectionId = (collectionid.length() > 0 ? collectionid.substring(1, collectionid.length() - 1) : "");
					alert.ruiName = (ruiName.length() > 0 ? ruiName.substring(1, ruiName.length() - 1) : "");
					alert.from = (from.length() > 0 ? from.substring(1, from.length() - 1) : "");
					alertIterator.set(alert);
					if (abort) {
						break;
					}
				}
				// Indexing happens only after every alert is filled in, so a failure while
				// building leaves nothing half-written.
				for (final Alert alert : alertList) {
					alert.addalerttoindex();
					if (abort) {
						return;
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Ensures three indices exist (PERCOLATOR_INDEX, stringTable[19] and stringTable[20]),
	 * creating each missing one with the same setting pair and waiting until it is at least
	 * yellow.
	 */
	public static void initPercolatorCollections() {
		boolean abort = abortFlag;
		try {
			String indexName = PERCOLATOR_INDEX;
			Client client = CollectionManager.getInstance().getNode().client();
			// Waiting for yellow health before reading cluster state keeps the hasIndex check from
			// running before the cluster is usable.
			client.admin().cluster().prepareHealth().setWaitForYellowStatus().execute().actionGet();
			ClusterStateResponse response = client.admin().cluster().prepareState().execute().actionGet();
			boolean keyExists = response.getState().metaData().hasIndex(indexName);
			// If the snapshot is set, both guarded blocks are skipped and the final block still
			// checks and creates PERCOLATOR_INDEX, so only that index is ensured.
			if (!abort) {
				if (!keyExists) {
					ImmutableSettings.Builder settingsBuilder = ImmutableSettings.settingsBuilder();
					settingsBuilder.put(stringTable[21], stringTable[22]);
					client.admin().indices().create(new CreateIndexRequest(indexName).settings(settingsBuilder)).actionGet();
					client.admin().cluster().health(new ClusterHealthRequest(indexName).waitForYellowStatus()).actionGet();
				}
				indexName = stringTable[19];
				client = CollectionManager.getInstance().getNode().client();
				client.admin().cluster().prepareHealth().setWaitForYellowStatus().execute().actionGet();
				response = client.admin().cluster().prepareState().execute().actionGet();
				keyExists = response.getState().metaData().hasIndex(indexName);
			}
			if (!abort) {
				if (!keyExists) {
					ImmutableSettings.Builder settingsBuilder = ImmutableSettings.settingsBuilder();
					settingsBuilder.put(stringTable[21], stringTable[22]);
					client.admin().indices().create(new CreateIndexRequest(indexName).settings(settingsBuilder)).actionGet();
					client.admin().cluster().health(new ClusterHealthRequest(indexName).waitForYellowStatus()).actionGet();
				}
				indexName = stringTable[20];
				client = CollectionManager.getInstance().getNode().client();
				client.admin().cluster().prepareHealth().setWaitForYellowStatus().execute().actionGet();
				response = client.admin().cluster().prepareState().execute().actionGet();
				keyExists = response.getState().metaData().hasIndex(indexName);
			}
			if (!keyExists) {
				final ImmutableSettings.Builder settingsBuilder = ImmutableSettings.settingsBuilder();
				settingsBuilder.put(stringTable[21], stringTable[22]);
				client.admin().indices().create(new CreateIndexRequest(indexName).settings(settingsBuilder)).actionGet();
				client.admin().cluster().health(new ClusterHealthRequest(indexName).waitForYellowStatus()).actionGet();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Schedules one percolator job per stored alert document whose creator equals stringTable[3],
	 * using its start date, email source and display name.
	 */
	public static void initPercolatorSchedules() {
		boolean abort = abortFlag;
		try {
			final Client client = CollectionManager.getInstance().getNode().client();
			final MatchAllQueryBuilder query = QueryBuilders.matchAllQuery();
			// A match-all search capped at 10000 hits; any alert documents beyond that are not
			// scheduled.
			final SearchResponse searchResponse = client.prepareSearch(PERCOLATOR_INDEX).setTypes(PERCOLATOR_ALERT_TYPE).setQuery(query).setSize(10000).execute().actionGet();
			if ((int) searchResponse.getHits().getTotalHits() > 0) {
				for (final SearchHit hit : searchResponse.getHits().hits()) {
					String displayName = "";
					String alertEvent = "";
					String emailTakenFrom = "";
					String frequency = "";
					Date fromDate = null;
					String createdBy = "";
					if (abort) {
						return;
					}
					for (final Map.Entry<String, Object> entry : hit.getSource().entrySet()) {
						if (entry.getKey().equals(stringTable[11])) {
							displayName = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[16])) {
							alertEvent = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[8])) {
							emailTakenFrom = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[5])) {
							frequency = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[12])) {
							fromDate = new SimpleDateFormat(stringTable[6]).parse((String) entry.getValue());
						}
						if (entry.getKey().equals(stringTable[7])) {
							createdBy = (String) entry.getValue();
						}
						if (abort) {
							break;
						}
					}
					// A source value of JSON null casts to null, which the null check keeps out of
					// equals.
					if (createdBy != null && createdBy.equals(stringTable[3])) {
						ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, fromDate, emailTakenFrom, displayName);
					}
					if (abort) {
						break;
					}
				}
			}
		} catch (ElasticsearchException ex) {
			ex.printStackTrace();
		} catch (ParseException ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * Same pass as initPercolatorSchedules, except each display name's existing job is removed
	 * first, so a changed alert replaces its old schedule rather than adding a second one.
	 */
	public static void updatepercolatorSchedules() {
		boolean abort = abortFlag;
		try {
			final Client client = CollectionManager.getInstance().getNode().client();
			final MatchAllQueryBuilder query = QueryBuilders.matchAllQuery();
			final SearchResponse searchResponse = client.prepareSearch(PERCOLATOR_INDEX).setTypes(PERCOLATOR_ALERT_TYPE).setQuery(query).setSize(10000).execute().actionGet();
			if ((int) searchResponse.getHits().getTotalHits() > 0) {
				for (final SearchHit hit : searchResponse.getHits().hits()) {
					String displayName = "";
					String alertEvent = "";
					String emailTakenFrom = "";
					String frequency = "";
					Date fromDate = null;
					String createdBy = "";
					if (abort) {
						return;
					}
					for (final Map.Entry<String, Object> entry : hit.getSource().entrySet()) {
						if (entry.getKey().equals(stringTable[11])) {
							displayName = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[16])) {
							alertEvent = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[8])) {
							emailTakenFrom = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[5])) {
							frequency = (String) entry.getValue();
						}
						if (entry.getKey().equals(stringTable[12])) {
							fromDate = new SimpleDateFormat(stringTable[6]).parse((String) entry.getValue());
						}
						if (entry.getKey().equals(stringTable[7])) {
							createdBy = (String) entry.getValue();
						}
						if (abort) {
							break;
						}
					}
					// Removal happens for every hit, so a document whose creator no longer matches
					// loses its job and gets no new one.
					ScheduleManager.getInstance().removePercolatorJob(PercolatorScheduler.class, displayName);
					if (createdBy != null && createdBy.equals(stringTable[3])) {
						ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, fromDate, emailTakenFrom, displayName);
					}
					if (abort) {
						break;
					}
				}
			}
		} catch (ElasticsearchException ex) {
			ex.printStackTrace();
		} catch (ParseException ex2) {
			ex2.printStackTrace();
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * Stores a query document under the given id and then rebuilds all schedules; exceptions from
	 * the index call itself are not caught here.
	 */
	public static void addFacetQueryToPercolator(final String id, final JsonElement source) {
		final Client client = CollectionManager.getInstance().getNode().client();
		// Refresh makes the new document visible to the match-all search in
		// updatepercolatorSchedules, which runs right after.
		client.prepareIndex(PERCOLATOR_INDEX, PERCOLATOR_ALERT_TYPE, id).setSource(source.toString()).setRefresh(true).execute().actionGet();
		updatepercolatorSchedules();
	}

	/**
	 * Maps a frequency name to minutes: stringTable[2] gives 1440 (24 × 60), stringTable[0] gives
	 * 43200 (30 × 1440), stringTable[1] gives 10080 (7 × 1440), and any other value gives
	 * Long.MAX_VALUE.
	 */
	public static long getMinutesForFrequency(final String freq) {
		boolean abort = abortFlag;
		if (!freq.equals(stringTable[2])) {
			if (!abort) {
				if (!freq.equals(stringTable[0])) {
					if (freq.equals(stringTable[1])) {
						return 10080L;
					}
					return Long.MAX_VALUE;
				}
				return 43200L;
			}
			return Long.MAX_VALUE;
		} else {
			if (abort) {
				return 10080L;
			}
			return 1440L;
		}
	}

	// Decodes a string from the XOR-encoded constant table
	private static String decode(final String s) {
		// XOR is its own inverse, so running a string through this loop twice returns the input
		// unchanged.
		final char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			// The mask repeats every five characters; positions 0, 5 and 10 all use 113.
			switch (n % 5) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 46;
					break;
				default:
					mask = 122;
					break;
			}
			chars[n] = (char) (chars[n] ^ mask);
		}
		// Interning makes every decoded constant a shared canonical instance.
		return new String(chars).intern();
	}

	static {
		// Runs once at class load; the table must be filled before PERCOLATOR_INDEX is assigned
		// and before any static method reads an entry.
		final String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			stringTable[n] = decode(encoded[n]);
		}
		// Elasticsearch rejects index names containing uppercase letters, so the name is forced to
		// lowercase.
		PERCOLATOR_INDEX = decode("").toLowerCase();
	}
}
