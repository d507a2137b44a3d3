/*
 * One lazily built instance starts the whole application. It fixes the base path, starts logging,
 * brings up an embedded Elasticsearch node, and loads the configuration and the collection
 * definitions from the collections index. It then creates the bulk processor and arms the
 * schedules and the percolator. Collections are cached in a map keyed by id, and each register or
 * remove updates the cache and the collections index together. Scans are dispatched by collection
 * type, and shutdown stops everything and clears the instance so a later getInstance starts
 * afresh.
 */
package com.dalteria.index;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.elasticsearch.action.search.SearchResponse;
import com.hazelcast.core.Hazelcast;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.elasticsearch.search.SearchHit;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.index.percolate.Percolator;
import com.dalteria.scanner.akka.executor.Execution;
import com.dalteria.scanner.akka.executor.Executor;
import com.dalteria.scanner.akka.executor.FilesystemActorExecution;
import com.dalteria.scanner.akka.executor.impl.FeedActorExecution;
import com.dalteria.scanner.akka.executor.impl.HTTPActorExecution;
import com.dalteria.scanner.storm.web.FastWebTopology;
import com.dalteria.scanner.storm.web.URLDatabaseManager;
import com.dalteria.scheduler.ScheduleManager;
import com.dalteria.util.Constants;

/**
 * The application core: owns the embedded Elasticsearch node, the base path and the
 * collections, and sets the configuration, the logs and the schedules going.
 */
public class CollectionManager {

	public static int flowFlag = 0;
	public static int mode = 0;
	public static int data_timeout = 60000;
	public static int connection_timeout = 30000;

	/** The system property naming the data folder. */
	public static final String HOME_PROPERTY = "dalteria.home";
	/** The main configuration file, under the base path. */
	public static final String CONFIG_FILE = "config.xml";
	/** The index that keeps the definition of each collection. */
	static final String COLLECTIONS_INDEX = "collections";
	private static final String COLLECTIONS_TYPE = "collection";

	private static CollectionManager instance = null;
	private static String edition = "";

	private Node node;
	/**
	 * TreeMap keeps ids ascending, which fixes the order of getCollections and of name lookups.
	 */
	private final Map<Integer, Collection> collections = new TreeMap<Integer, Collection>();
	private BulkDataProcessor bulkDataProcessor;
	private URLDatabaseManager urlDatabaseManager;
	private String defaultTemplate = "";
	private Properties resultSettings = new Properties();
	private SBLogger logger;

	private CollectionManager() {
	}

	public static synchronized CollectionManager getInstance() {
		if (instance == null) {
			// The instance is assigned before start runs, and the lock is reentrant. Code reached
			// from start that calls getInstance on the same thread therefore gets this
			// half-started object instead of building a second one.
			instance = new CollectionManager();
			instance.start();
		}
		return instance;
	}

	public static String getRealBasePath() {
		// Without the system property the data lives in dalteria-data under the user's home
		// folder.
		return System.getProperty(HOME_PROPERTY, System.getProperty("user.home") + File.separator + "dalteria-data");
	}

	public static void setEdition(String e) {
		edition = e;
	}

	private void start() {
		String base = getRealBasePath();
		new File(base).mkdirs();
		// Log paths are set before initialize, and logging starts before everything else so later
		// failures can be logged.
		LogManager.logDirectory = base + File.separator + "logs";
		LogManager.propFile = base + File.separator + "log4j.properties";
		LogManager.initialize(false);
		logger = LogManager.getLogger(CollectionManager.class.getName());

		// A local node bound to loopback with HTTP off, so it is reached only through
		// node.client() within this JVM.
		node = NodeBuilder.nodeBuilder().local(true).clusterName("dalteria")
				.settings(ImmutableSettings.settingsBuilder().put("path.home", base)
						.put("path.data", base + File.separator + "data").put("network.host", "127.0.0.1")
						.put("http.enabled", false))
				.node();
		// Blocks until the cluster is at least yellow, so the index reads that follow do not hit
		// unassigned shards.
		node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();

		try {
			ConfigFile.load(CONFIG_FILE, null);
		} catch (Exception e) {
			logger.error("configuration not loaded", e);
		}
		// Collections must be loaded before the schedule loop, which walks their ids.
		loadCollections();
		bulkDataProcessor = new BulkDataProcessor();

		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		for (Integer cid : collections.keySet()) {
			try {
				// A collection whose schedules cannot be read is logged and skipped, and the
				// others still get theirs.
				scheduleManager.setSchedules(cid, ConfigFile.getSchedules(cid));
			} catch (Exception e) {
				logger.error("schedules of collection " + cid + " not read", e);
			}
		}
		// Resumed only after every schedule is set.
		scheduleManager.resume();
		try {
			Percolator.initPercolatorCollections();
			Percolator.initPercolatorSchedules();
		} catch (Exception e) {
			logger.error("percolator not set up", e);
		}
	}

	/** Stops the schedules, the node and the logs. */
	public static synchronized void shutdown() {
		if (instance != null) {
			// Schedules stop first so no new scan starts while the rest shuts down; logging stops
			// last so each earlier step can still log.
			ScheduleManager.getInstance().shutdown();
			FastWebTopology.shutdown();
			Hazelcast.shutdownAll();
			// The bulk processor closes before the node it sends through.
			instance.bulkDataProcessor.getBulkProcessor().close();
			instance.node.close();
			LogManager.shutdown();
			// Clearing the instance lets a later getInstance start a fresh one.
			instance = null;
		}
	}

	private void loadCollections() {
		if (!node.client().admin().indices().prepareExists(COLLECTIONS_INDEX).get().isExists()) {
			// On a first run there is no collections index, and the map stays empty.
			return;
		}
		// Refreshing first makes definitions written just before visible to the search.
		node.client().admin().indices().prepareRefresh(COLLECTIONS_INDEX).get();
		// At most 10000 definitions are read.
		SearchResponse response = node.client().prepareSearch(COLLECTIONS_INDEX).setSize(10000).get();
		for (SearchHit hit : response.getHits()) {
			Map<String, Object> s = hit.getSource();
			// Fields are read back under the names that register wrote them.
			Collection c = new Collection((Integer) s.get("id"), (Integer) s.get("type"), (Integer) s.get("indexType"),
					(String) s.get("name"), (String) s.get("language"), new HashSet((List) s.get("rootURLs")));
			c.getScannerSettings().putAll((Map) s.get("scannerSettings"));
			c.getSettings().putAll((Map) s.get("settings"));
			collections.put(c.getCollectionID(), c);
		}
	}

	/** Keeps the collection and its definition. */
	synchronized void register(Collection c) {
		Map<String, Object> s = new TreeMap<String, Object>();
		s.put("id", c.getCollectionID());
		s.put("type", c.getCollectionType());
		s.put("indexType", c.getIndexType());
		s.put("name", c.getName());
		s.put("language", c.getLanguageCode());
		s.put("rootURLs", c.getRootURLs());
		s.put("scannerSettings", c.getScannerSettings());
		s.put("settings", c.getSettings());
		// The document id is the collection id, so registering again overwrites the stored
		// definition; refresh makes it visible to the next loadCollections.
		node.client().prepareIndex(COLLECTIONS_INDEX, COLLECTIONS_TYPE, "" + c.getCollectionID()).setSource(s)
				.setRefresh(true).get();
		collections.put(c.getCollectionID(), c);
	}

	/** Forgets the collection and deletes its index. */
	public synchronized void removeCollection(int cid) {
		// An unknown id is a no-op; for a known one both the definition and the whole index are
		// deleted.
		Collection c = collections.remove(cid);
		if (c != null) {
			node.client().prepareDelete(COLLECTIONS_INDEX, COLLECTIONS_TYPE, "" + cid).setRefresh(true).get();
			node.client().admin().indices().prepareDelete(c.getFileName()).get();
		}
	}

	public Node getNode() {
		return node;
	}

	public Collection getCollection(int cid) {
		return collections.get(cid);
	}

	public boolean isCollectionExist(int cid) {
		return collections.containsKey(cid);
	}

	/** @return the id of the collection of that name, 0 when there is none */
	public int getCollectionID(String name) {
		// A linear, exact, case-sensitive match; with duplicate names the lowest id wins.
		for (Collection c : collections.values()) {
			if (c.getName().equals(name)) {
				return c.getCollectionID();
			}
		}
		return 0;
	}

	public String getCollectionName(int cid) {
		Collection c = collections.get(cid);
		return c == null ? null : c.getName();
	}

	public ArrayList<CollectionView> getCollections() {
		ArrayList<CollectionView> views = new ArrayList<CollectionView>();
		for (Collection c : collections.values()) {
			CollectionView view = new CollectionView();
			view.setCollectionID(c.getCollectionID());
			view.setCollectionName(c.getName());
			view.setCollectionType(c.getCollectionType());
			view.setIndexType(c.getIndexType());
			view.setLanguage(c.getLanguageCode());
			view.setTrained(c.isTrained());
			views.add(view);
		}
		return views;
	}

	/** @return the categories of the collections: one element per collection */
	public Document getCategories(ArrayList<Integer> ids) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("categories");
		for (Integer id : ids) {
			Collection c = collections.get(id);
			// Ids with no collection are skipped.
			if (c != null) {
				root.addElement("collection").addAttribute("id", "" + id).addAttribute("name", c.getName());
			}
		}
		return doc;
	}

	public String getDefaultTemplate() {
		return defaultTemplate;
	}

	public void setDefaultTemplate(String template) {
		defaultTemplate = template;
	}

	public void updateResultSettings(Properties settings) {
		resultSettings = settings;
	}

	public BulkDataProcessor getBulkDataProcessor() {
		return bulkDataProcessor;
	}

	public synchronized URLDatabaseManager getUrlDatabaseManager() {
		if (urlDatabaseManager == null) {
			urlDatabaseManager = new URLDatabaseManager();
		}
		return urlDatabaseManager;
	}

	/** Empties the collection and scans it again. */
	public void reindex(int cid) throws CollectionException {
		Collection c = collections.get(cid);
		if (c == null) {
			throw new CollectionException("no collection " + cid);
		}
		// Documents are removed before the scan starts, so until it finishes searches see an empty
		// collection.
		c.clear();
		scan(c);
	}

	/** Scans the collection again, keeping what it holds. */
	public void refresh(int cid) throws java.io.IOException, CollectionException {
		Collection c = collections.get(cid);
		if (c == null) {
			throw new CollectionException("no collection " + cid);
		}
		scan(c);
	}

	private void scan(Collection c) throws CollectionException {
		Execution execution;
		// HTTP, filesystem and feed collections run through an Executor with an empty Hashtable;
		// FASTWEB hands the collection to FastWebTopology and returns; any other type throws.
		switch (c.getCollectionType()) {
		case Constants.HTTP:
			execution = new HTTPActorExecution();
			break;
		case Constants.FILESYSTEM:
			execution = new FilesystemActorExecution();
			break;
		case Constants.FEED:
			execution = new FeedActorExecution();
			break;
		case Constants.FASTWEB:
			FastWebTopology.start(c);
			return;
		default:
			throw new CollectionException(c.getName() + ": no scanner for type " + c.getCollectionType());
		}
		new Executor(execution).executeIndex(c, new Hashtable());
	}
}
