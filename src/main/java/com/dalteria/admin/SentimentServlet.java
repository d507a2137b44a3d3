/*
 * Handles sentiment labelling for one collection over HTTP: GET and POST both reach doGetOrPost,
 * which reads the body, takes the collection id from a request parameter and branches on whether
 * that collection is in train mode. In train mode an ordinary body is parsed into
 * document-id-to-label pairs, merged into a per-collection session map and echoed back as JSON. A
 * body equal to STRINGS[21] instead checks that the map holds enough labels of each kind, posts
 * them to a remote service, has that service label every indexed document, writes those labels
 * into Elasticsearch and clears the session map. Collections not in train mode go to
 * SentimentService, and remote URLs come from a properties file under the web application root.
 */
package com.dalteria.admin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.MessageException;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.util.Constants;
import com.normenix.license.LicenseManager;
import com.normenix.license.LicenseManagerImpl;
import com.normenix.license.LicenseNotFoundException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.search.SearchHit;
import org.json.JSONObject;

public class SentimentServlet extends HttpServlet {

	public static boolean controlFlag = false;
	public static boolean bypassFlag = false;

	/**
	 * Holds the decoded constants that the methods below use as the parameter name, session-key
	 * prefix, JSON keys, header, charset, URL suffixes and message parts; the static block fills
	 * it once, at indexes 0 to 24.
	 */
	private static final String[] STRINGS = new String[25];

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "" };
		// Each entry of encoded lands at the same index of STRINGS, so both arrays must keep the
		// same length and order.
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	// reverses the XOR scrambling applied to the string table
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The key repeats every five characters, so the sixth character (i = 5) uses the same
			// key as the first.
			chars[i] = (char) (chars[i] ^ keyAt(i % 5));
		}
		return new String(chars).intern();
	}

	/**
	 * Positions 0 to 3 have their own case; from decode the default branch is reached only for
	 * position 4.
	 */
	private static int keyAt(int position) {
		switch (position) {
		case 0:
			return 19;
		case 1:
			return 8;
		case 2:
			return 55;
		case 3:
			return 74;
		default:
			return 126;
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		String requestBody = readRequestBody(request);
		// A missing parameter gives 400; only the first value is used, an empty array leaves
		// collection 0, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
		String collectionArray[] = request.getParameterValues(STRINGS[20]);
		int collection = 0;
		if (collectionArray == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if (collectionArray.length > 0) {
			collection = Integer.valueOf(collectionArray[0]);
		}

		Collection colLoc = CollectionManager.getInstance()
				.getCollection(collection);
		if (colLoc.isTrain()) {
			// This exact body acts as the command to finish training; any other body is treated as
			// more labels.
			if (requestBody.equals(STRINGS[21])) {
				try {
					// hasEnoughTrainingData throws MessageException before any remote call, and
					// its message is written to the response. The session map is cleared only
					// after the count check passes and both remote steps return.
					if (hasEnoughTrainingData(request, collection)) {
						postTrainingData(request, collection);
						updateIndexWithSentiment(collection,request);
						request.getSession().setAttribute(STRINGS[5]
								+ collection, null);
						response.getWriter().write(STRINGS[22]);
					}
				} catch (MessageException e) {
					try {
						response.getWriter().write(e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {
					try {
						response.getWriter().write(e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// The map is stored first and then read back, so the JSON reply always shows every
				// label gathered so far for this collection, not only this request's labels.
				storeInSession(request, requestBody, collection);
				try {
					Map<String, String> result = (Map)request
							.getSession()
							.getAttribute(
									STRINGS[5]
											+ collection);
					JSONObject json = new JSONObject();
					Set<Map.Entry<String, String>> entries = result.entrySet();
					for (Map.Entry<String,String> entry : entries) {
						json.put(entry.getKey(), entry.getValue());
					}
					response.getWriter().write(json.toString());
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				SentimentService.updateIndexWithoutTraining(collection,request);
				response.getWriter().write(STRINGS[22]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}



	/**
	 * Fetches the whole index in one search of up to 99999999 hits. For each hit it posts that
	 * hit's STRINGS[13] field, with the api key, license account id and collection id, to the
	 * STRINGS[0] property plus STRINGS[24]. When the reply has STRINGS[23], it writes that value
	 * back onto the hit. The collection is marked trained only if no Throwable occurs; any
	 * Throwable is printed and swallowed, so doGetOrPost still reports success.
	 */
	private static void updateIndexWithSentiment(int col, HttpServletRequest request) {
		CollectionManager cm = CollectionManager.getInstance();
		Collection colLoc = cm.getCollection(col);

		Client client = cm.getNode().client();
		try {
			SearchResponse response = client.prepareSearch(
					colLoc.getFileName())
					.setTypes(
							Constants.getIndexType(colLoc.getIndexType()))
					.setSize(99999999).execute().actionGet();
			SearchHit[] hits = response.getHits().getHits();

			for (SearchHit hit : hits) {
				String id = hit.getId();
				String column = (String) hit.sourceAsMap().get(STRINGS[13]);

				Properties prop = null;
				try {
					// License properties and the api key are read again for every hit.
					LicenseManagerImpl lm = (LicenseManagerImpl) LicenseManager
							.getInstance();
					prop = lm.getLic().getProp();
				} catch (LicenseNotFoundException e3) {
					e3.printStackTrace();
				}
				String apikey = ConfigFile.getApiKey();
				int accountId = Integer.valueOf(prop
						.getProperty(STRINGS[9]));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String req = getSentimentProperties(request).getProperty(STRINGS[0]) +
						STRINGS[24];
				HttpPost method = new HttpPost(req);
				JsonObject sentimentObj = new JsonObject();
				sentimentObj.addProperty(STRINGS[12], apikey);
				sentimentObj.addProperty(STRINGS[11],
						Integer.valueOf(accountId));
				sentimentObj.addProperty(STRINGS[8],
						Integer.valueOf(col));
				sentimentObj.addProperty(STRINGS[7], column);
				Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls()
						.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
						.create();
				String jsonSentiment = gson.toJson(sentimentObj);
				method.setHeader(STRINGS[3], STRINGS[1]);
				method.setEntity(new ByteArrayEntity(jsonSentiment
						.getBytes(STRINGS[2])));
				HttpResponse httpRes = httpClient.execute(method);
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader((httpRes.getEntity().getContent())))) {
					StringBuilder sb = new StringBuilder();
					String output = "";
					while ((output = br.readLine()) != null) {
						sb.append(output);
					}
					JsonParser parser = new JsonParser();
					JsonObject result = (JsonObject) parser.parse(sb.toString());
					String sentiment = null;
					// strip the surrounding quotes of the JSON string value
					if(null != result.get(STRINGS[23])){
						// For a JSON string element, toString includes the quotes: for "abc" it
						// gives a 5-character text, and substring(1, 4) leaves abc.
						sentiment = result.get(STRINGS[23]).toString().substring(1,result.get(STRINGS[23]).toString().length()-1);
					}
					
					if (sentiment != null) {
						// The partial update changes only the STRINGS[23] field of that document;
						// get() blocks until it finishes, before the next hit.
						client
								.update(new UpdateRequest(colLoc.getFileName(),
										Constants.getIndexType(colLoc.getIndexType()),
										id)
										.doc(XContentFactory.jsonBuilder().startObject()
												.field(STRINGS[23], sentiment)
												.endObject()))
								.get();
					}
				}
			}
			client.close();
			colLoc.setTrained(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends all session labels as one JSON body to the STRINGS[0] property plus STRINGS[4]; the
	 * reply is read to the end but not used, and IO failures are only printed.
	 */
	private static void postTrainingData(HttpServletRequest request, int collection) {
		String json = buildRequestJson(request, collection);
		DefaultHttpClient client = new DefaultHttpClient();
		String req = getSentimentProperties(request).getProperty(STRINGS[0]) + 
				STRINGS[4];
		HttpPost method = new HttpPost(req);
		method.setHeader(STRINGS[3], STRINGS[1]);
		try {
			method.setEntity(new ByteArrayEntity(json.getBytes(STRINGS[2])));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse response;
		try {
			response = client.execute(method);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					(response.getEntity().getContent())))) {
				StringBuilder sb = new StringBuilder();
				String output = "";
				while ((output = br.readLine()) != null) {
					sb.append(output);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one object with the api key, the license account id and the collection id, plus an
	 * array under STRINGS[6] in which each entry pairs a labelled document's STRINGS[13] field,
	 * fetched by id, with its label under STRINGS[10].
	 */
	private static String buildRequestJson(HttpServletRequest request, int col) {
		Properties prop = null;
		try {
			LicenseManagerImpl lm = (LicenseManagerImpl) LicenseManager
					.getInstance();
			prop = lm.getLic().getProp();
		} catch (LicenseNotFoundException e1) {
			e1.printStackTrace();
		}

		String apikey = ConfigFile.getApiKey();

		int accountId = Integer.valueOf(prop
				.getProperty(STRINGS[9]));

		CollectionManager cm = CollectionManager.getInstance();
		Collection colLoc = cm.getCollection(col);

		JsonObject obj = new JsonObject();
		obj.addProperty(STRINGS[12], apikey);
		obj.addProperty(STRINGS[11], Integer.valueOf(accountId));
		obj.addProperty(STRINGS[8], Integer.valueOf(col));

		JsonArray array = new JsonArray();
		// records labelled so far, keyed by document id
		Map<String, String> trainedRecords = (Map)request.getSession()
				.getAttribute(
						STRINGS[5] + col);
		Client client = cm.getNode().client();

		// In the flow through doGetOrPost, hasEnoughTrainingData has already seen this map with at
		// least four entries, so it is not null here; each entry costs one get request.
		for (Iterator<Map.Entry<String, String>> iterator = trainedRecords
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();

			String docId = entry.getKey();
			GetResponse response = client.prepareGet(colLoc.getFileName(),
					Constants.getIndexType(colLoc.getIndexType()), docId).execute()
					.actionGet();
			String column = (String) response.getSourceAsMap().get(STRINGS[13]);
			String value = entry.getValue();
			JsonObject sentiment = new JsonObject();
			sentiment.addProperty(STRINGS[7], column);
			sentiment.addProperty(STRINGS[10], value);
			array.add(sentiment);
		}

		obj.add(STRINGS[6], array);
		Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls()
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.create();
		client.close();
		return gson.toJson(obj);
	}

	/**
	 * A label equal to STRINGS[19] counts as positive and any other label counts as negative; a
	 * null map counts as empty. For example, one positive and no negatives builds STRINGS[16] + 1
	 * + STRINGS[18] + STRINGS[15] + 2 + STRINGS[17] and throws it as a MessageException.
	 */
	private static boolean hasEnoughTrainingData(HttpServletRequest request, int collection) {
		// minimum number of trainings required for each label
		int minPositive = 2;
		int minNegative = 2;
		int positiveCount = 0;
		int negativeCount = 0;
		Map<String, String> trainedRecords = (Map)request.getSession()
				.getAttribute(
						STRINGS[5] + collection);
		if (trainedRecords == null)
			trainedRecords = new HashMap<String, String>();

		for (Iterator<Map.Entry<String, String>> iterator = trainedRecords
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			if (value.equals(STRINGS[19])) {
				positiveCount = positiveCount + 1;
			} else {
				negativeCount = negativeCount + 1;
			}
		}
		if ((positiveCount >= minPositive) && (negativeCount >= minNegative)) {
			return true;
		} else {
			String messageText = STRINGS[16];

			if (positiveCount < minPositive)
				messageText += (minPositive - positiveCount) + STRINGS[18];

			if (positiveCount < minPositive && negativeCount < minNegative)
				messageText += STRINGS[15];

			if (negativeCount < minNegative)
				messageText += (minNegative - negativeCount) + STRINGS[17];

			throw new MessageException(messageText);
		}

	}

	/**
	 * New pairs overwrite earlier labels for the same document id through putAll, so relabelling a
	 * document replaces its label rather than adding a second one.
	 */
	private static void storeInSession(HttpServletRequest request, String requestBody, int i) {
		Map<String, String> oldRecords = (Map)request.getSession().getAttribute(
				STRINGS[5] + i);
		Map<String, String> requestRecords = parseKeyValues(requestBody);
		if (oldRecords != null) {
			oldRecords.putAll(requestRecords);
			request.getSession().setAttribute(
					STRINGS[5] + i, oldRecords);
		} else {
			request.getSession().setAttribute(
					STRINGS[5] + i, requestRecords);

		}
	}

	// splits the body into records and each record into a trimmed key and value
	private static Map<String, String> parseKeyValues(String requestBody) {
		String requestSplit[] = requestBody.split("");
		Map<String, String> returnMap = new HashMap<String, String>();
		for (String rec : requestSplit) {
			String keyVal[] = rec.split("");
			// A record without a second part is dropped, and any parts after the second are
			// ignored.
			if (keyVal.length > 1) {
				returnMap.put(keyVal[0].trim(), keyVal[1].trim());
			}
		}
		return returnMap;
	}

	/**
	 * Lines are joined without separators; on an IOException whatever was read so far is returned,
	 * possibly the empty string.
	 */
	private static String readRequestBody(HttpServletRequest request) {
		StringBuffer jb = new StringBuffer();
		String line;
		try (BufferedReader reader = request.getReader()) {
			while ((line = reader.readLine()) != null) {
				jb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	/**
	 * The file path is the web application's real root path plus STRINGS[14]; if loading fails, an
	 * empty Properties is returned, so callers' getProperty calls give null.
	 */
	public static Properties getSentimentProperties(HttpServletRequest request) {
		Properties prop = new Properties();
		String propFileName = request.getServletContext().getRealPath("") + STRINGS[14];
		try (FileInputStream inputStream = new FileInputStream(propFileName)) {
			prop.load(inputStream);
			return prop;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}
}
