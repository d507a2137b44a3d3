/*
 * Builds a storm-crawler topology per collection and submits it to one static in-process
 * LocalCluster, created on the first start and discarded by shutdown. URLs go spout, partitioner,
 * fetch, parse, index; fetch and parse also send their status-stream tuples to the status bolt.
 * Both methods are synchronized on the class, so a start and a shutdown never interleave.
 */
package com.dalteria.scanner.storm.web;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.generated.KillOptions;
import backtype.storm.generated.StormTopology;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.tuple.Fields;
import backtype.storm.utils.Utils;

import com.dalteria.index.Collection;
import com.digitalpebble.storm.crawler.Constants;
import com.digitalpebble.storm.crawler.bolt.FetcherBolt;
import com.digitalpebble.storm.crawler.bolt.JSoupParserBolt;
import com.digitalpebble.storm.crawler.bolt.URLPartitionerBolt;

/**
 * The fast-web crawl of a collection: a Storm topology, run in this process, of the
 * spout that emits the collection's due URLs, the fetch and parse bolts of storm-crawler,
 * the bolt that adds each parsed page to the collection and the bolt that stores each
 * URL's status. It runs until the collection is crawled again or the program stops.
 */
public class FastWebTopology {

	private static LocalCluster cluster;

	/** Starts the crawl of the collection, in place of a crawl already running. */
	public static synchronized void start(Collection collection) {
		int cid = collection.getCollectionID();
		TopologyBuilder builder = new TopologyBuilder();
		builder.setSpout("spout", new FastWebSpout(cid));
		builder.setBolt("partitioner", new URLPartitionerBolt()).shuffleGrouping("spout");
		// Fields grouping on "key" sends every URL with the same partition key to the same fetcher
		// task.
		builder.setBolt("fetch", new FetcherBolt()).fieldsGrouping("partitioner", new Fields("key"));
		builder.setBolt("parse", new JSoupParserBolt()).localOrShuffleGrouping("fetch");
		builder.setBolt("index", new FastWebIndexerBolt(cid)).localOrShuffleGrouping("parse");
		builder.setBolt("status", new FastWebUpdatorBolt(cid)).localOrShuffleGrouping("fetch", Constants.StatusStreamName)
				.localOrShuffleGrouping("parse", Constants.StatusStreamName);
		StormTopology topology = builder.createTopology();
		Config conf = new Config();
		// The user-agent name the fetcher sends.
		conf.put("http.agent.name", "dalteria");
		if (cluster == null) {
			cluster = new LocalCluster();
		}
		String name = "fastweb-" + cid;
		// Topology names are unique within a cluster, so an earlier run for this collection is
		// killed with no wait and polled every 500 ms until it is gone before resubmitting.
		while (cluster.getClusterInfo().get_topologies().stream().anyMatch(t -> t.get_name().equals(name))) {
			KillOptions now = new KillOptions();
			now.set_wait_secs(0);
			cluster.killTopologyWithOpts(name, now);
			Utils.sleep(500);
		}
		cluster.submitTopology(name, conf, topology);
	}

	/** Stops every crawl. */
	public static synchronized void shutdown() {
		if (cluster != null) {
			cluster.shutdown();
			// Reset so that the next start creates a fresh cluster.
			cluster = null;
		}
	}
}
