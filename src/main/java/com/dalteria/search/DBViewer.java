/*
 * Answers HTTP GET and POST by reading a collection number, an optional key and an output type
 * from request parameters, searching that collection's Elasticsearch index through the client of
 * the node held by CollectionManager, and writing the hits back as JSON or XML. Both servlet entry
 * points set the character encoding first and then hand off to processRequest. A second handler
 * runs a query-string search over a keyword parameter and can also render hits as a markup table
 * whose header and cell text pass through escapeHtml. Every parameter name, field name, content
 * type and markup fragment is read by index from decodedStrings, which the static initializer
 * fills once at class load by running each entry through decode.
 */
package com.dalteria.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * Holds no instance state; requests share only the decodedStrings array, which is filled once and
 * never written again, so concurrent requests do not affect each other through fields.
 */
public class DBViewer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The request encoding must be set before any getParameter call, or the servlet
			// container ignores it; an unsupported name only prints the stack trace, and the
			// request then goes on with the container's default encoding.
			request.setCharacterEncoding(decodedStrings[0]);
			response.setCharacterEncoding(decodedStrings[0]);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		processRequest(request, response);

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {

		try {
			request.setCharacterEncoding(decodedStrings[0]);
			response.setCharacterEncoding(decodedStrings[0]);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		processRequest(request, response);
	}

	/**
	 * Writes nothing and returns when the collection parameter is missing or is not a number; a
	 * null or empty output type falls back to decodedStrings[2], and an output type that matches
	 * neither branch below also produces an empty response.
	 */
	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String collectionId = request.getParameter(decodedStrings[23]);
			String outputType = request.getParameter(decodedStrings[12]);
			String keyName = request.getParameter(decodedStrings[11]);
			if (keyName == null) {
				keyName = "";
			}
			if (collectionId == null) {
				return;
			}
			if (outputType == null || outputType.equals("")) {
				outputType = decodedStrings[2];
			}
			int collectionNumber;
			try {
				// Parsing as float and then casting truncates toward zero, so "12.9" becomes 12
				// and "-2.5" becomes -2, and both are accepted where Integer.parseInt alone would
				// reject them.
				collectionNumber = (int) Float.parseFloat(collectionId);
			} catch (NumberFormatException e) {
				return;
			}
			String cName = String.valueOf(collectionNumber);
			CollectionManager manager = CollectionManager.getInstance();
			Collection existingCollection = manager.getCollection(Integer
					.parseInt(cName));
			// The collection's getFileName is used below as the index name that is searched.
			Client client = manager.getNode().client();

			SearchResponse searchResponse = null;
			SearchRequestBuilder searchBuilder = null;
			// With no key, every document of the three types is fetched, up to 10000 hits; with a
			// key, a query-string search on field decodedStrings[36] returns one hit at most.
			if (keyName.equals("")) {
				searchBuilder = client
						.prepareSearch(
								existingCollection.getFileName())
						.setQuery(QueryBuilders.matchAllQuery())
						.setSize(10000)
						.setTypes(
								decodedStrings[31],
										decodedStrings[32], decodedStrings[38]);
			} else {
				QueryStringQueryBuilder query = QueryBuilders
						.queryString(keyName).field(decodedStrings[36]);

				searchBuilder = client
						.prepareSearch(
								existingCollection.getFileName())
						.setQuery(query)
						.setSize(1)
						.setTypes(
								decodedStrings[31],
										decodedStrings[32], decodedStrings[38]);
			}
			// actionGet blocks until Elasticsearch answers, so the request thread waits for the
			// whole search.
			searchResponse = searchBuilder.execute().actionGet();

			long numberofhits = searchResponse.getHits().getTotalHits();
			// In the JSON branch each hit's source map becomes one flat object whose values are
			// all strings, with a null value written as "".
			if (outputType.equalsIgnoreCase(decodedStrings[2])) {
				Map<String, Object> resultmap;
				PrintWriter out = response.getWriter();
				response.setContentType(decodedStrings[10]);
				JsonArray jsonarr = new JsonArray();
				for (SearchHit hit : searchResponse.getHits().hits()) {
					JsonObject jsonobj = new JsonObject();
					resultmap = hit.getSource();
					for (Map.Entry<String, Object> e : resultmap.entrySet()) {
						// the listed fields are always left out, the last one only when empty
						boolean key = e.getKey().equals(decodedStrings[34]) || e.getKey().equals(decodedStrings[29]) ||
								e.getKey().equals(decodedStrings[24]) || e.getKey().equals(decodedStrings[35]) ||
								e.getKey().equals(decodedStrings[23]) || e.getKey().equals(decodedStrings[28]) ||
								e.getKey().equals(decodedStrings[30]) || e.getKey().equals(decodedStrings[37])
								&& "".equals(e.getValue());
						if (!key) {
							String value = e.getValue() == null ? "" : e
									.getValue().toString();
							jsonobj.addProperty(e.getKey(), value);
						}
					}
					jsonarr.add(jsonobj);
				}
				out.write(jsonarr.toString());
			} else if(outputType.equalsIgnoreCase(decodedStrings[25])) {
				PrintWriter out = response.getWriter();
				Document doc = DocumentHelper.createDocument();
				Element rootElement = doc.addElement(decodedStrings[33]);
				response.setContentType(decodedStrings[16]);
				// Each hit becomes a child element tagged with the requested key, which is "" when
				// no key was given, and each source key becomes a child element name holding the
				// value's text.
				for (SearchHit hit : searchResponse.getHits().hits()) {
					Element docRoot = rootElement
							.addElement(decodedStrings[6]).addAttribute(decodedStrings[11], keyName);
					for (Map.Entry<String, Object> e : hit.getSource()
							.entrySet()) {
						docRoot.addElement(e.getKey()).addText(
								e.getValue() == null ? "" : e.getValue().toString());
					}
				}
				out.write(doc.asXML());
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (ElasticsearchException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Needs the keyword, collection and output-type parameters; if any one is null it returns
	 * without writing anything, and it can answer in JSON, XML or a markup table, each of which is
	 * tested separately below.
	 */
	public void doGetOrPost1(HttpServletRequest request,
			HttpServletResponse response) {

		try {
			String keywords = request.getParameter(decodedStrings[24]);
			String collectionId = request.getParameter(decodedStrings[23]);
			String keyName = request.getParameter(decodedStrings[11]);
			String outputType = request.getParameter(decodedStrings[12]);

			if (keywords == null) {
				return;
			}

			if (collectionId == null) {
				return;
			}
			if (outputType == null) {
				return;
			}
			CollectionManager manager = CollectionManager.getInstance();
			// Unlike processRequest this uses Integer.parseInt, so "12.9" throws
			// NumberFormatException, which leaves this method because only IOException is caught
			// here.
			Collection col = manager
					.getCollection(Integer.parseInt(collectionId));

			Client client = manager.getNode().client();

			QueryStringQueryBuilder query = QueryBuilders
					.queryString(keywords).field(decodedStrings[24]);

			SearchRequestBuilder searchBuilder = client.prepareSearch(
					col.getFileName()).setQuery(
					query).setSize(100);

			// Asks Elasticsearch to compute relevance scores even if the search is given a sort.
			searchBuilder.setTrackScores(true);

			SearchResponse searchResponse = searchBuilder.execute().actionGet();

			long numberofhits = searchResponse.getHits().getTotalHits();

			if (outputType.equalsIgnoreCase(decodedStrings[2])) {
				PrintWriter out = response.getWriter();
				if (keyName != null) {
					response.setContentType(decodedStrings[10]);
					JsonArray jsonarr = new JsonArray();
					for (SearchHit hit : searchResponse.getHits().hits()) {
						// The flag is reset for each hit and becomes true only once the key entry
						// has been seen, so an entry at decodedStrings[1] counts only when the
						// iteration reaches it after the matching key.
						boolean flag = false;
						for (Map.Entry<String, Object> e : hit.getSource()
								.entrySet()) {
							if (e.getKey() == decodedStrings[11]
									&& ((String) e.getValue())
									.equalsIgnoreCase(keyName)) {
								flag = true;
							}

							if (flag && e.getKey() == decodedStrings[1]) {
								JsonObject jsonobj = new JsonObject();
								// This branch copies the raw string value, while the branch
								// without a key parses it and nests the parsed object.
								String id = (String) e.getValue();
								jsonobj.addProperty(decodedStrings[9], id);
								jsonarr.add(jsonobj);
							}
						}
					}
					out.write(jsonarr.toString());
				} else {
					response.setContentType(decodedStrings[10]);
					JsonArray jsonarr = new JsonArray();
					for (SearchHit hit : searchResponse.getHits().hits()) {
						for (Map.Entry<String, Object> e : hit.getSource()
								.entrySet()) {
							if (e.getKey() == decodedStrings[1]) {
								JsonObject jobj = new JsonObject();
								JsonParser parser = new JsonParser();
								String value = (String) e.getValue();
								// Gson's parse returns a JsonElement, so a value that is a JSON
								// array or a plain value makes this cast throw ClassCastException.
								JsonObject obj = (JsonObject) parser
										.parse(value);
								jobj.add(decodedStrings[9], obj);
								jsonarr.add(jobj);
							}
						}
					}
					out.write(jsonarr.toString());
				}
			}
			// These output checks are separate if statements rather than else-if, so each one is
			// tested on every call.
			if (outputType.equalsIgnoreCase(decodedStrings[25])) {
				PrintWriter out = response.getWriter();
				Document doc = DocumentHelper.createDocument();
				Element rootElement = doc.addElement(decodedStrings[6]);
				response.setContentType(decodedStrings[16]);
				if (keyName != null) {
					Element docRoot = null;
					for (SearchHit hit : searchResponse.getHits().hits()) {
						boolean flag = false;
						for (Map.Entry<String, Object> e : hit.getSource()
								.entrySet()) {
							if (e.getKey() == decodedStrings[11]
									&& ((String) e.getValue())
									.equalsIgnoreCase(keyName)) {
								flag = true;
								docRoot = rootElement
										.addElement(decodedStrings[6]).addAttribute(
												decodedStrings[11], keyName);
							}

							if (flag && e.getKey() == decodedStrings[1]) {
								JsonParser parser = new JsonParser();
								String value = (String) e.getValue();
								JsonObject obj = (JsonObject) parser
										.parse(value);

								for (Map.Entry<String, JsonElement> m : obj
										.entrySet()) {
									String name = m.getKey();
									// JsonElement.toString writes JSON, so a string member "abc"
									// becomes the text "abc" with its quotes kept, and a number 5
									// becomes 5.
									docRoot.addElement(name).addText(
											m.getValue().toString());
								}
							}
						}
					}
					out.write(doc.asXML());
				} else {
					for (SearchHit hit : searchResponse.getHits().hits()) {
						Element docRoot = null;
						// -1 marks that no id has been parsed yet for this hit; a stored id of
						// "-1" parses to -1 and so also counts as missing.
						int id = -1;
						for (Map.Entry<String, Object> e : hit.getSource()
								.entrySet()) {
							if (e.getKey() == decodedStrings[11]) {
								id = Integer.parseInt((String) e.getValue());
							}
							if (id != -1 && e.getKey() == decodedStrings[1]) {
								JsonParser parser = new JsonParser();
								String value = (String) e.getValue();
								JsonObject obj = (JsonObject) parser
										.parse(value);
								docRoot = rootElement
										.addElement(decodedStrings[6]).addAttribute(
												decodedStrings[11],
												String.valueOf(id));
								for (Map.Entry<String, JsonElement> m : obj
										.entrySet()) {
									String name = m.getKey();
									docRoot.addElement(name).addText(
											m.getValue().toString());
								}
							}
						}
					}
					out.write(doc.asXML());
				}
			}
			// Builds the table as one string: a fixed prefix, a header row, one row per hit, and a
			// closing fragment.
			if (outputType.equalsIgnoreCase(decodedStrings[17])) {
				response.setContentType(decodedStrings[14]);
				PrintWriter out = response.getWriter();

				String js1 = decodedStrings[5];
				String txt = js1 + decodedStrings[22];

				// column names come from the first matching entry of the first hit
				ArrayList<String> propertyNames = new ArrayList<String>();
				for (SearchHit hit : searchResponse.getHits().hits()) {
					for (Map.Entry<String, Object> e : hit.getSource()
							.entrySet()) {
						if (e.getKey() == decodedStrings[1]) {
							JsonParser parser = new JsonParser();
							String value = (String) e.getValue();
							JsonObject obj = (JsonObject) parser.parse(value);
							for (Map.Entry<String, JsonElement> m : obj
									.entrySet()) {
								String name = m.getKey();
								propertyNames.add(name);
							}
							// Both breaks stop after the first entry that qualifies in the first
							// hit, so the columns come from one object only.
							break;
						}
					}
					break;
				}

				// Each column name is escaped and wrapped in the fragments decodedStrings[26] and
				// decodedStrings[21].
				String headerStr = decodedStrings[19];
				headerStr += decodedStrings[7];
				for (String value : propertyNames) {
					headerStr += decodedStrings[26] + escapeHtml(value)
							+ decodedStrings[21];
				}
				headerStr += decodedStrings[18];
				headerStr += decodedStrings[20];
				String dataStr = "";
				for (SearchHit hit : searchResponse.getHits().hits()) {
					int id = -1;
					for (Map.Entry<String, Object> e : hit.getSource()
							.entrySet()) {
						if (e.getKey() == decodedStrings[11]) {
							id = Integer.parseInt((String) e.getValue());
						}
						if (id != -1 && e.getKey() == decodedStrings[1]) {
							JsonParser parser = new JsonParser();
							String value = (String) e.getValue();
							JsonObject obj = (JsonObject) parser.parse(value);
							// Each row begins with a cell holding the hit's id, followed by one
							// cell per member of the parsed object, in that object's iteration
							// order.
							dataStr += decodedStrings[8] + id
									+ decodedStrings[15];
							for (Map.Entry<String, JsonElement> m : obj
									.entrySet()) {
								// Values keep their JSON form before escaping, so the string a<b
								// becomes "a<b" with quotes and is written as &quot;a&lt;b&amp;...
								// no, as &quot;a&lt;b&quot;.
								String name = m.getValue().toString();
								dataStr += decodedStrings[4] + escapeHtml(name)
										+ decodedStrings[15];
							}
							dataStr += decodedStrings[13];
						}
					}
				}
				dataStr += decodedStrings[3];
				String displayStr = headerStr + dataStr;
				// Output order is the fixed prefix, then the header, then the data rows, then the
				// closing fragment decodedStrings[27].
				String viewStr = txt + displayStr;
				viewStr += decodedStrings[27];
				out.write(viewStr);

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Replaces the five characters that are special in markup and copies all others unchanged, so
     * Tom & 'J' becomes Tom &amp; &#39;J&#39;; s must not be null, since its length is read first.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Indexed lookup table of every parameter name, field name and fragment used above; it is
     * assigned once in the static block.
     */
    private static final String[] decodedStrings;

    static {
        // 39 entries, covering indexes 0 to 38; 38 is the highest index used in the class.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Each entry is decoded exactly once, at class load, and the results are kept for
            // every later request.
            strings[i] = decode(encoded[i]);
        }
        decodedStrings = strings;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the character's position modulo 5; for example the character
            // at index 7 uses case 2, which is 112.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // XOR with the same key restores the input, so running decode twice gives back the
        // original text; intern returns the shared canonical instance, which the == comparisons
        // with decodedStrings entries above depend on.
        return new String(chars).intern();
    }
}
