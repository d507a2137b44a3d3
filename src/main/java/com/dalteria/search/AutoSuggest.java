/*
 * Serves autocomplete suggestions over HTTP: GET and POST both run autocompletion, which maps the
 * requested collections to index names, runs an Elasticsearch prefix query with a terms facet, and
 * writes the matching terms as JSON. Collections arrive as names in one parameter and as numeric
 * ids in another, and an unknown one skips the search in favour of a fixed reply. Facet terms pass
 * through removeDuplicates and are then cut to the limit. Parameter names, field names and fixed
 * replies come from the static strings table.
 */
package com.dalteria.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.util.Constants;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.terms.TermsFacet;
import org.elasticsearch.search.facet.terms.TermsFacet.ComparatorType;
import org.elasticsearch.search.facet.terms.TermsFacet.Entry;

public class AutoSuggest extends HttpServlet {
	private SBLogger logger = null;
	private SBLogger auxLogger = null;

	/**
	 * Suggestion count used when the limit parameter is absent or blank.
	 */
	private int maxSuggestions = 10;
	private int defaultSize = 10;

	@Override
	public void init() throws ServletException {
		// Logger names come from the strings table, which the static initializer fills at class
		// loading, before init can run.
		logger = LogManager.getLogger(strings[10]);
		auxLogger = LogManager.getLogger(strings[11]);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request,
			HttpServletResponse response) {

		autocompletion(request, response);

	}

	public void autocompletion(HttpServletRequest request,
			HttpServletResponse response) {
		// Any exception, such as a non-numeric limit or collection id, is caught below, printed,
		// and answered with status 500.
		try {
			String term = request.getParameter("");
			String strLimit = request.getParameter(strings[4]);
			int limit = maxSuggestions;
			if (strLimit != null && !strLimit.isEmpty()) {
				limit = Integer.parseInt(strLimit.trim());
			}
			Client client = CollectionManager.getInstance().getNode().client();
			CollectionManager manager = CollectionManager.getInstance();
			ArrayList<Integer> collectionID = new ArrayList<Integer>();
			String[] collections = request.getParameterValues(strings[0]);
			boolean deleted = false;

			boolean empty = false;

			// Each non-blank name has the strings[2] pattern removed before lookup; id 0 means no
			// such collection and flags the request, but the loop keeps going.
			if (collections != null) {
				for (int i = 0; i < collections.length; i++) {
					if (collections[i] != null) {
						empty = collections[i].trim().equals("");
						if (!empty) {
							int id = manager.getCollectionID(String.valueOf(
									collections[i].replaceAll(strings[2], "")));
							if (id != 0) {
								// 9999 and 9998 are reserved ids and are skipped
								if (id != Constants.ADS_COLLECTION && id != 9998)
									collectionID.add(new Integer(id));
							} else
								deleted = true;
						}
					}
				}
			}

			// Numeric ids: the first id that does not exist flags the request and stops the loop,
			// so later ids are never read.
			collections = request.getParameterValues(strings[3]);
			if (collections != null) {
				for (int i = 0; i < collections.length; i++) {
					if (collections[i] != null) {
						empty = collections[i].trim().equals("");
						if (!empty) {
							int id = Integer.parseInt(collections[i]);
							boolean found = manager.isCollectionExist(id);
							if (!found) {
								deleted = true;
								break;
							} else {
								if (id != 0) {
									if (id != Constants.ADS_COLLECTION && id != 9998)
										collectionID.add(new Integer(id));
								}
							}
						}
					}
				}
			}
			// fileNames lines up with collectionID by position; a slot stays null when
			// getCollection returns null for that id.
			String fileNames[] = new String[collectionID.size()];
			for (int i = 0; i < collectionID.size(); i++) {
				Integer id = collectionID.get(i);
				if (manager.getCollection(id) != null)
					fileNames[i] = manager.getCollection(id).getFileName();
			}

			// Lowercasing comes before URL decoding with the charset named by strings[8], so the
			// prefix and the facet regex are built from lowercase text.
			String query = URLDecoder.decode(term.toLowerCase(), strings[8]);
			if (term.endsWith(" ")) {
				query += " ";
			}

			// With no usable collection, the search runs against the single index named by
			// strings[7].
			if (fileNames.length == 0) {
				fileNames = new String[1];
				fileNames[0] = strings[7];
			}

			// Pattern.quote makes the user text match literally, so '.' or '+' in it are not regex
			// syntax, while the strings[5] suffix stays a live pattern.
			String facetregex = "" + Pattern.quote(query) + strings[5];
			List<Object> terms = null;
			if (!deleted) {
				// The facet on field strings[1] keeps at most 100 terms, ordered by document count
				// and filtered by facetregex, over the documents the prefix query on the same
				// field matches.
				SearchRequestBuilder search = client
						.prepareSearch(fileNames.length != 0 ? fileNames
								: new String[] { strings[7] })
						.addFacet(
								FacetBuilders.termsFacet(strings[1])
										.field(strings[1]).regex(facetregex)
										.size(100)
										.order(ComparatorType.COUNT));

				search = search.setQuery(QueryBuilders
						.prefixQuery(strings[1], query));

				SearchResponse searchResponse = search.execute().actionGet();
				Iterator<TermsFacet.Entry> it = ((TermsFacet) searchResponse.getFacets()
						.facetsAsMap().get(strings[1])).iterator();
				List<String> facetTerms = new ArrayList<String>();
				while (it.hasNext()) {
					Entry e = it.next();
					facetTerms.add(e.getTerm().string());
				}

				// Count order is lost here because removeDuplicates returns the terms in String
				// order.
				terms = removeDuplicates(facetTerms);
			}
			response.setContentType(strings[9]);
			if (terms != null && !deleted) {
				// Output is one JSON object in an array, keyed by position. Example: limit 2 with
				// apple, apricot, avocado gives [{"0":"apple","1":"apricot"}].
				int loop = limit;
				JsonArray arr = new JsonArray();
				JsonObject obj = new JsonObject();
				if (terms != null) {
					loop = terms.size() >= limit ? limit
							: terms.size();
				}
				for (int j = 0; j < loop; j++) {
					obj.addProperty(String.valueOf(j), terms.get(j).toString());
				}
				arr.add(obj);
				response.getWriter().write(arr.toString());
			} else {
				// Reached when a collection was missing; the fixed reply is strings[6].
				response.getWriter().write(strings[6]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * The TreeSet drops entries with equal toString and keeps the rest in ascending order, so
	 * pear, apple, pear becomes apple, pear; Arrays.asList returns a fixed-size list.
	 */
	public List<Object> removeDuplicates(List<String> list) {
		Set<Object> s = new TreeSet<Object>(new SuggestComparator());
		s.addAll(list);
		return Arrays.asList(s.toArray());
	}

	/**
	 * String.compareTo is case-sensitive, so "Apple" and "apple" both survive and uppercase sorts
	 * first.
	 */
	class SuggestComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			String str1 = object1.toString();
			String str2 = object2.toString();

			return str1.compareTo(str2);

		}
	}

	private static final String[] strings;
	static {
		int i = 0;
		String values[] = new String[12];
		String[] result = values;
		// step starts at -1, so the default branch fills slot 0; each later case fills the next
		// slot, up to case 10, which fills slot 11.
		int step = -1;
		Object encoded = "";
		do {
			String text = (String) encoded;
			char chars[] = text.toCharArray();
			int length = chars.length;
			char buffer[] = chars;
			for (int pos = 0; (length = length) > pos; pos = pos + 1) {
				char c = buffer[pos];
				int key;
				// Each character is XORed with a key picked by its position modulo 5, so the key
				// pattern repeats every five characters.
				switch (pos % 5) {
				case 0:
					key = 62;
					break;

				case 1:
					key = 114;
					break;

				case 2:
					key = 1;
					break;

				case 3:
					key = 79;
					break;

				default:
					key = 45;
					break;
				}
				buffer[pos] = (char) (c ^ key);
			}

			String decoded = (new String(buffer)).intern();
			int decodedLength = length;
			switch (step) {
			case 0:
				values[i] = decoded;
				i = 2;
				encoded = "";
				step = 1;
				continue;

			case 1:
				values[i] = decoded;
				i = 3;
				encoded = "";
				step = 2;
				continue;

			case 2:
				values[i] = decoded;
				i = 4;
				encoded = "";
				step = 3;
				continue;

			case 3:
				values[i] = decoded;
				i = 5;
				encoded = "";
				step = 4;
				continue;

			case 4:
				values[i] = decoded;
				i = 6;
				encoded = "";
				step = 5;
				continue;

			case 5:
				values[i] = decoded;
				i = 7;
				encoded = "";
				step = 6;
				continue;

			case 6:
				values[i] = decoded;
				i = 8;
				encoded = "";
				step = 7;
				continue;

			case 7:
				values[i] = decoded;
				i = 9;
				encoded = "";
				step = 8;
				continue;

			case 8:
				values[i] = decoded;
				i = 10;
				encoded = "";
				step = 9;
				continue;

			case 9:
				values[i] = decoded;
				i = 11;
				encoded = "";
				step = 10;
				continue;

			case 10:
				values[i] = decoded;
				// This break leaves only the switch; the break below then ends the do-while.
				break;

			default:
				values[i] = decoded;
				i = 1;
				encoded = "";
				step = 0;
				continue;
			}
			break;
		} while (true);
		// strings is the same array as values, now with all twelve slots filled.
		strings = result;
	}

	

}
