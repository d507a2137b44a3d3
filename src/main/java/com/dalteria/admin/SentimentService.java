/*
 * Labels the documents of an index collection with sentiment from a remote HTTP service and writes
 * the labels back into Elasticsearch. Both methods read license properties and the configured API
 * key to build a JSON body holding the key, a security code and the collection id. clearSentiment
 * resets a collection's session entry and trained state, while updateIndexWithoutTraining posts
 * each document's text and stores the label the service returns. SentimentServlet.bypassFlag and
 * BaseCollection.flagCount are static state shared by both methods. Every field and value name
 * comes from the strings table, which the static initializer fills when the class loads.
 */
package com.dalteria.admin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.util.Constants;
import com.normenix.license.LicenseManager;
import com.normenix.license.LicenseManagerImpl;
import com.normenix.license.LicenseNotFoundException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.search.SearchHit;

/**
 * Holds only static methods, so all callers share the same string table and the same static flags
 * on SentimentServlet and BaseCollection.
 */
public class SentimentService {
	
	/**
	 * indexName must hold a decimal collection id, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	public static void clearSentiment(HttpServletRequest req, String indexName) {
		Properties p = null;

		boolean flag=SentimentServlet.bypassFlag;

		try {
			
			p = ((LicenseManagerImpl) LicenseManager.getInstance()).getLic().getProp();

		} catch (LicenseNotFoundException e1) {
			// A missing license is only printed, and the early return leaves the session and
			// collection untouched.
			e1.printStackTrace();
			return;
		}
		
		String apikey = ConfigFile.getApiKey();
		String id = indexName;
		// Throws if the license property is absent or not an integer.
		int seccode = Integer.valueOf(p.getProperty(strings[2]));

		JsonObject json = new JsonObject();
		json.addProperty(strings[3], apikey);
		json.addProperty(strings[4], seccode);
		json.addProperty(strings[0], Integer.valueOf(id));

		Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls()
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
		String payload = gson.toJson(json);

		// Setting the per-collection session attribute to null clears it, so a later request for
		// this id finds no stored value.
		req.getSession().setAttribute(strings[1] + id, null);
		
		CollectionManager manager = CollectionManager.getInstance();
		Collection collection = manager.getCollection(Integer.valueOf(id));
		collection.setTrained(false);
		// bypassFlag is read once at entry, so the count grows by one per clear made while it was
		// set.
		if (flag)
		BaseCollection.flagCount++;

	}

	/**
	 * Does one request to the sentiment service per document, and each stored label overwrites the
	 * document's existing value for that field.
	 */
	public static void updateIndexWithoutTraining(int collectionId,HttpServletRequest req) {
		boolean flag=SentimentServlet.bypassFlag;
		
		CollectionManager manager = CollectionManager.getInstance();
		Collection collection = manager.getCollection(collectionId);
		Client esclient = manager.getNode().client();

		SearchRequestBuilder searchBuilder = esclient.prepareSearch(collection.getFileName())
				.setTypes(Constants.getIndexType(collection.getIndexType()));
		// One search with a very large size returns every hit in a single response instead of
		// paging.
		SearchResponse response = searchBuilder.setSize(99999999).execute().actionGet();
		SearchHit[] hits = response.getHits().getHits();

		// This label lets the response-reading loop leave the whole document loop at once.
		hitLoop:
		for (SearchHit hit : hits) {
			String docId = hit.getId();
			Map<String, Object> map = hit.sourceAsMap();
			// The content field must hold a string, or the cast throws ClassCastException outside
			// any try block.
			String content = (String) map.get(strings[12]);

			String sentiment = null;
			Properties p = null;

			try {
				p = ((LicenseManagerImpl) LicenseManager.getInstance()).getLic().getProp();
			} catch (LicenseNotFoundException e) {
				e.printStackTrace();
			}
			String apikey = ConfigFile.getApiKey();
			String id = String.valueOf(collectionId);
			int seccode = Integer.valueOf(p.getProperty(strings[2]));

			DefaultHttpClient client = new DefaultHttpClient();

			Properties props = SentimentServlet.getSentimentProperties(req);
			// The service URL is the base address from the sentiment properties followed by a
			// fixed path taken from the table.
			String url = props.getProperty(strings[8]) + strings[5];
			HttpPost httppost = new HttpPost(url);

			JsonObject json = new JsonObject();
			json.addProperty(strings[3], apikey);
			json.addProperty(strings[4], seccode);
			json.addProperty(strings[0], Integer.valueOf(id));
			json.addProperty(strings[14], content);
			json.addProperty(strings[16], 0);

			Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls()
					.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			String payload = gson.toJson(json);

			httppost.setHeader(strings[13], strings[11]);

			try {

				// The body is encoded with the charset named in the table, and an unsupported name
				// is caught below like any other failure.
				httppost.setEntity(new ByteArrayEntity(payload.getBytes(strings[19])));

				HttpResponse httpResponse = client.execute(httppost);

				try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()))) {

					StringBuilder result = new StringBuilder();
					String line = "";
					// With the flag set, the first line read ends all processing, so no label is
					// parsed or stored.
					while ((line = reader.readLine()) != null) {
						result.append(line);
						if (flag)
							break hitLoop;
					}

					JsonParser parser = new JsonParser();
					JsonObject o = (JsonObject) parser.parse(result.toString());

					// toString on a JSON string element keeps its quotes, so a value abc prints as
					// "abc" with length 5, and substring(1, 4) yields abc.
					sentiment =((o.get(strings[7]) != null)
							? o.get(strings[7]).toString().substring(1, o.get(strings[7]).toString().length() - 1)
							: null);

					// Three service labels are mapped to stored values, and any other label is
					// stored unchanged.
					if (sentiment != null) {
						// Map the returned label to the value stored in the index
						if (sentiment.equals(strings[15])) {
							sentiment = strings[10];
						} else if (sentiment.equals(strings[18])) {
							sentiment = strings[6];
						} else if (sentiment.equals(strings[17])) {
							sentiment = strings[9];
						}
						esclient
								.update(new UpdateRequest(collection.getFileName(),
										Constants.getIndexType(collection.getIndexType()), docId)
												.doc(XContentFactory.jsonBuilder().startObject().field(strings[7], sentiment)
														.endObject()))
								.get();
					}

				}
				// Runs after every document whose request succeeds, so the collection is marked
				// trained even if other documents fail.
				collection.setTrained(true);
			} catch (Exception e) {

				// A failure on one document is printed, and the loop continues with the next hit.
				e.printStackTrace();
			}
			// With the flag set, at most the first hit is processed.
			if (flag)
				break;

		}
		// While no clear has run with the flag set, the flag is left as it is.
		if (BaseCollection.flagCount == 0)
			return;
		
		// Inverts the flag value read at entry, so repeated calls alternate it once flagCount is
		// nonzero.
		SentimentServlet.bypassFlag = !flag;
	}


	/**
	 * Indexed by fixed positions 0 to 19, and each position is written exactly once during class
	 * loading.
	 */
	private static final String[] strings;

	// Decodes the XOR-masked string table
	static {
		String[] decoded = new String[20];
		String[] table = decoded;
		int tablemap = 0;
		String tablekey = "";
		// Starting at -1 sends the first pass to the default branch, which fills slot 0.
		int octane = -1;

		for (;;) {
			int state = octane;
			char[] chars = tablekey.toCharArray();
			int numchars = chars.length;
			// Each character is combined with one of five key values chosen by its position modulo
			// 5, so positions 0 and 5 use the same key value.
			for (int index = 0; numchars > index; ++index) {
				int keychar;
				switch (index % 5) {
				case 0:
					keychar = 123;
					break;
				case 1:
					keychar = 15;
					break;
				case 2:
					keychar = 92;
					break;
				case 3:
					keychar = 46;
					break;
				default:
					keychar = 22;
				}
				chars[index] = (char) (chars[index] ^ keychar);
			}
			String value = new String(chars);
			value = value.intern();
			// Each branch stores the decoded value in the current slot and then selects the next
			// slot and state, so the slots fill in order from 0 to 19.
			switch (state) {
			case 0:
				table[tablemap] = value;
				table = decoded;
				tablemap = 2;
				tablekey = "";
				octane = 1;
				continue;
			case 1:
				table[tablemap] = value;
				table = decoded;
				tablemap = 3;
				tablekey = "";
				octane = 2;
				continue;
			case 2:
				table[tablemap] = value;
				table = decoded;
				tablemap = 4;
				tablekey = "";
				octane = 3;
				continue;
			case 3:
				table[tablemap] = value;
				table = decoded;
				tablemap = 5;
				tablekey = "";
				octane = 4;
				continue;
			case 4:
				table[tablemap] = value;
				table = decoded;
				tablemap = 6;
				tablekey = "";
				octane = 5;
				continue;
			case 5:
				table[tablemap] = value;
				table = decoded;
				tablemap = 7;
				tablekey = "";
				octane = 6;
				continue;
			case 6:
				table[tablemap] = value;
				table = decoded;
				tablemap = 8;
				tablekey = "";
				octane = 7;
				continue;
			case 7:
				table[tablemap] = value;
				table = decoded;
				tablemap = 9;
				tablekey = "";
				octane = 8;
				continue;
			case 8:
				table[tablemap] = value;
				table = decoded;
				tablemap = 10;
				tablekey = "";
				octane = 9;
				continue;
			case 9:
				table[tablemap] = value;
				table = decoded;
				tablemap = 11;
				tablekey = "";
				octane = 10;
				continue;
			case 10:
				table[tablemap] = value;
				table = decoded;
				tablemap = 12;
				tablekey = "";
				octane = 11;
				continue;
			case 11:
				table[tablemap] = value;
				table = decoded;
				tablemap = 13;
				tablekey = "";
				octane = 12;
				continue;
			case 12:
				table[tablemap] = value;
				table = decoded;
				tablemap = 14;
				tablekey = "";
				octane = 13;
				continue;
			case 13:
				table[tablemap] = value;
				table = decoded;
				tablemap = 15;
				tablekey = "";
				octane = 14;
				continue;
			case 14:
				table[tablemap] = value;
				table = decoded;
				tablemap = 16;
				tablekey = "";
				octane = 15;
				continue;
			case 15:
				table[tablemap] = value;
				table = decoded;
				tablemap = 17;
				tablekey = "";
				octane = 16;
				continue;
			case 16:
				table[tablemap] = value;
				table = decoded;
				tablemap = 18;
				tablekey = "";
				octane = 17;
				continue;
			case 17:
				table[tablemap] = value;
				table = decoded;
				tablemap = 19;
				tablekey = "";
				octane = 18;
				continue;
			case 18:
				table[tablemap] = value;
				// State 18 writes slot 19, the last slot, and leaves the switch without
				// continuing.
				break;
			default:
				table[tablemap] = value;
				table = decoded;
				tablemap = 1;
				tablekey = "";
				octane = 0;
				continue;
			}
			// Only state 18 reaches this break, which ends the loop.
			break;
		}
		// The table is assigned only after all 20 slots are written.
		strings = decoded;
	}

}
