/*
 * Handles HTTP requests that manage stored percolator documents in a search index, plus a JSON
 * config file on disk. GET and POST both go to the synchronized doGetorPost, which reads a command
 * and an id from request parameters, maps the command to a code through commandCodes and calls one
 * private helper. enable, disable, updateQuery and updateQueryDetails each fetch the document by
 * id, edit its JSON source with Gson and index it again under the same id. The helpers read the
 * request and client fields that doGetorPost sets, so they only work inside that call.
 */
package com.dalteria.percolate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.percolate.PercolatorScheduler;
import com.dalteria.scheduler.ScheduleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

/**
 * Call the percolator utils and display the response
 */
public class Percolator extends HttpServlet {
	/**
	 * These fields hold the state of the current request on the shared servlet instance;
	 * doGetorPost is synchronized, which stops a second request from overwriting them mid-call.
	 */
	HttpServletRequest request;
	HttpServletResponse response;
	Client client;
	PrintWriter writer;
	/**
	 * Maps command names from stringTable to the switch codes 0 to 5; it is refilled on every
	 * request, and putting the same keys again just overwrites them.
	 */
	Hashtable<String, Integer> commandCodes = new Hashtable<String, Integer>();
	/**
	 * Nothing in this class assigns it, so it stays zero unless other code writes it; when it is
	 * non-zero, each new instance increments BaseCollection.controlCount.
	 */
	public static int controlFlag;

	public Percolator() {
		if (controlFlag != 0) {
			BaseCollection.controlCount++;
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGetorPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGetorPost(request, response);

	}

	protected synchronized void doGetorPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			commandCodes.put(stringTable[34], 0);
			commandCodes.put(stringTable[33], 1);
			commandCodes.put(stringTable[27], 2);
			commandCodes.put(stringTable[26], 3);
			commandCodes.put(stringTable[17], 4);
			commandCodes.put(stringTable[19], 5);

			this.request = request;
			this.response = response;
			writer = response.getWriter();
			// A missing command or id becomes an empty string, and the blank check below rejects
			// it with the same reply as an unknown command.
			String command = request.getParameter(stringTable[29]);
			if (command == null)
				command = "";
			String id = request.getParameter(stringTable[21]);
			if (id == null)
				id = "";
			id = id.trim();
			if (!command.trim().equals("") && !id.trim().equals("")) {
				// Unknown commands are rejected before the client is fetched, so bad input never
				// touches the node.
				if (commandCodes.get(command.trim()) == null) {
					writer.write(stringTable[20]);
					return;
				}
				// The client is fetched once per accepted request and is then used by every helper
				// that touches the index.
				client = CollectionManager.getInstance().getNode().client();
				boolean flag = false;
				int i = commandCodes.get(command.trim());
				switch (i) {
				case 0:
					// The scheduled job is removed only when the index reports the document was
					// found and deleted; an unknown id leaves the schedules alone.
					if (deletePercolator(id)) {
						flag = true;
					}
					if (flag) {
						ScheduleManager.getInstance().removePercolatorJob(PercolatorScheduler.class, id);
						writer.write(stringTable[30]);
					} else {
						writer.write(stringTable[28]);
					}
					return;
				case 1:
					flag = enable(id);
					if (flag)
						writer.write(stringTable[32]);
					else
						writer.write(stringTable[28]);
					return;
				case 2:
					flag = disable(id);
					if (flag)
						writer.write(stringTable[35]);
					else
						writer.write(stringTable[28]);
					return;
				case 3:
					// The query must be non-blank here, and updateQuery trims it before storing
					// it.
					String query = request.getParameter(stringTable[18]);
					if ((query == null) || (query.trim().equals(""))) {
						writer.write(stringTable[23]);
						return;
					}
					flag = updateQuery(id, request.getParameter(stringTable[18]));
					if (flag)
						writer.write(stringTable[31]);
					else
						writer.write(stringTable[28]);
					return;
				case 4:
					flag = updateQueryDetails(id);
					if (flag)
						writer.write(stringTable[22]);
					else
						writer.write(stringTable[28]);
					// Schedules are refreshed whether or not the update succeeded.
					com.dalteria.index.percolate.Percolator.updatepercolatorSchedules();
					return;
				case 5:
					// saveConfig ignores the id, but a non-blank id is still required to reach
					// this branch.
					flag = saveConfig();
					if (flag)
						writer.write(stringTable[25]);
					else
						writer.write(stringTable[24]);
					return;
				default:
					return;
				}
			} else {
				writer.write(stringTable[20]);
				return;
			}
		} catch (ElasticsearchException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads seven parameters and writes them as one JSON object to a fixed file under the
	 * collection base path, replacing its contents; several fields are written under different
	 * keys than the ones they were read from, and null parameters become JSON nulls. It returns
	 * false only when the file cannot be opened.
	 */
	private boolean saveConfig() {

			try {
				String query = request.getParameter(stringTable[3]);
				String description = request.getParameter(stringTable[1]);
				String status = request.getParameter(stringTable[4]);
				String searchLabel = request.getParameter(stringTable[2]);
				String collectionName = request.getParameter(stringTable[7]);
				String interval = request.getParameter(stringTable[6]);
				String emailList = request.getParameter(stringTable[8]);

				JsonObject configObject = new JsonObject();
				configObject.addProperty(stringTable[3], query);
				configObject.addProperty(stringTable[1], description);
				configObject.addProperty(stringTable[4], status);
				configObject.addProperty(stringTable[13], searchLabel);
				configObject.addProperty(stringTable[10], collectionName);
				configObject.addProperty(stringTable[12], interval);
				configObject.addProperty(stringTable[9], emailList);
				String json = configObject.toString();

				File configFile = new File(
						CollectionManager.getRealBasePath() + File.separator + stringTable[11] + File.separator + stringTable[5]);
				// Opening a PrintWriter on a File truncates it, so the second writer leaves the
				// file holding exactly the JSON text.
				PrintWriter pw = new PrintWriter(configFile);
				pw.print("");
				pw.close();
				PrintWriter pw1 = new PrintWriter(configFile);
				pw1.print(json);
				pw1.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			return true;

	}

	/**
	 * Returns whether the delete found a document; the id is not looked up first.
	 */
	private boolean deletePercolator(String id) {
		DeleteResponse response = client
				.prepareDelete(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX, stringTable[0], id)
				.execute().actionGet();
		return response.isFound();
	}

	/**
	 * Fetches the document with an ids query and returns false when there are no hits. If the
	 * status is already the enabled value, it returns true without writing. Otherwise it reparses
	 * the full source, sets the status, and indexes the whole document again, replacing it.
	 */
	private boolean enable(String id) {
		SearchResponse response = client
				.prepareSearch(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX)
				.setTypes(stringTable[0])
				.setQuery(QueryBuilders.idsQuery(stringTable[0]).addIds(id))
				.execute().actionGet();
		// The long hit total is cast to int; for a single-id lookup it is 0 or 1.
		int count = (int) response.getHits().getTotalHits();
		if (count <= 0)
			return false;

		SearchHit hit = response.getHits().getAt(0);

		String status = (String) hit.sourceAsMap().get(stringTable[15]);
		if (status == null)
			status = "";
		status = status.trim();
		if (status.equals(stringTable[14]))
			return true;

		JsonObject hitJson = new JsonParser().parse(hit.sourceAsString()).getAsJsonObject();
		hitJson.addProperty(stringTable[15], stringTable[14]);

		client.prepareIndex(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX, stringTable[0], id)
				.setSource(hitJson.toString()).execute().actionGet();
		return true;
	}

	/**
	 * Same path as enable but with the disabled value: false when not found, true without a write
	 * when already disabled, otherwise a full rewrite.
	 */
	private boolean disable(String id) {
		SearchResponse response = client
				.prepareSearch(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX)
				.setTypes(stringTable[0])
				.setQuery(QueryBuilders.idsQuery(stringTable[0]).addIds(id))
				.execute().actionGet();
		int count = (int) response.getHits().getTotalHits();
		if (count <= 0)
			return false;

		SearchHit hit = response.getHits().getAt(0);
		String status = (String) hit.sourceAsMap().get(stringTable[15]);
		if (status == null)
			status = "";
		status = status.trim();
		if (status.equals(stringTable[16]))
			return true;

		JsonObject hitJson = new JsonParser().parse(hit.sourceAsString()).getAsJsonObject();
		hitJson.addProperty(stringTable[15], stringTable[16]);
		client.prepareIndex(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX, stringTable[0], id)
				.setSource(hitJson.toString()).execute().actionGet();
		return true;
	}

	/**
	 * Changes only the query field and keeps the rest of the stored source; a null query would be
	 * stored as an empty string.
	 */
	private boolean updateQuery(String id, String query) {
		SearchResponse response = client
				.prepareSearch(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX)
				.setTypes(stringTable[0])
				.setQuery(QueryBuilders.idsQuery(stringTable[0]).addIds(id))
				.execute().actionGet();
		int count = (int) response.getHits().getTotalHits();
		if (count <= 0) {
			return false;
		}
		if (query == null)
			query = "";
		query = query.trim();
		SearchHit hit = response.getHits().getAt(0);
		JsonObject hitJson = new JsonParser().parse(hit.sourceAsString()).getAsJsonObject();
		hitJson.addProperty(stringTable[36], query);

		client.prepareIndex(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX, stringTable[0], id)
				.setSource(hitJson.toString()).execute().actionGet();
		return true;
	}

	/**
	 * Partial update: each blank parameter leaves its field unchanged. For example, a description
	 * with an empty query and status changes only the description and still reindexes the
	 * document.
	 */
	private boolean updateQueryDetails(String id) {
		SearchResponse response = client
				.prepareSearch(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX)
				.setTypes(stringTable[0])
				.setQuery(QueryBuilders.idsQuery(stringTable[0]).addIds(id))
				.execute().actionGet();
		int count = (int) response.getHits().getTotalHits();
		if (count <= 0) {
			return false;
		}
		String query = request.getParameter(stringTable[36]);
		String description = request.getParameter(stringTable[37]);
		String status = request.getParameter(stringTable[15]);
		if (query == null)
			query = "";
		query = query.trim();
		if (description == null)
			description = "";
		description = description.trim();
		if (status == null)
			status = "";
		status = status.trim();
		SearchHit hit = response.getHits().getAt(0);
		JsonObject hitJson = new JsonParser().parse(hit.sourceAsString()).getAsJsonObject();
		if (!query.equals(""))
			hitJson.addProperty(stringTable[36], query);
		if (!description.equals(""))
			hitJson.addProperty(stringTable[37], description);

		if (!status.equals("")) {
			hitJson.addProperty(stringTable[15], status);
		}

		client.prepareIndex(com.dalteria.index.percolate.Percolator.PERCOLATOR_INDEX, stringTable[0], id)
				.setSource(hitJson.toString()).execute().actionGet();
		return true;
	}

	/**
	 * Holds every parameter name, JSON key and reply text used above; it is filled once by the
	 * static initializer before any request runs.
	 */
	private static final String[] stringTable;

	// every entry is decoded by XOR with a repeating five-value key
	static {
		// Sized for indexes 0 through 37, all of which are referenced above.
		stringTable = new String[38];
		for (int stringIndex = 0; stringIndex < stringTable.length; stringIndex++) {
			char[] stringChars = "".toCharArray();
			for (int charIndex = 0; charIndex < stringChars.length; charIndex++) {
				int xorKey;
				// The key cycles every five characters; for example, charIndex 7 gives 7 % 5 = 2
				// and uses 114.
				switch (charIndex % 5) {
				case 0:
					xorKey = 8;
					break;
				case 1:
					xorKey = 66;
					break;
				case 2:
					xorKey = 114;
					break;
				case 3:
					xorKey = 124;
					break;
				default:
					xorKey = 87;
				}
				stringChars[charIndex] = (char) (stringChars[charIndex] ^ xorKey);
			}
			// Interning makes equal entries share one String instance.
			stringTable[stringIndex] = new String(stringChars).intern();
		}
	}
}
