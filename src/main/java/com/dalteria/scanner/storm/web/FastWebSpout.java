/*
 * Storm spout that feeds URLs due for fetching from the Elasticsearch-backed URL store into a
 * crawl topology, for one collection per instance. open seeds the store with the collection's root
 * URLs as DISCOVERED. nextTuple then drains an in-memory queue, and queueNextBatch refills it with
 * a page of due URLs whenever it runs dry. Each emitted URL is its own message id and stays in
 * urlPartitions until ack or fail removes it. Refills skip URLs still in that map, so a URL is not
 * emitted twice while it is in flight.
 */
package com.dalteria.scanner.storm.web;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;

import com.digitalpebble.storm.crawler.Metadata;
import com.digitalpebble.storm.crawler.persistence.Status;
import com.digitalpebble.storm.crawler.util.StringTabScheme;
import com.digitalpebble.storm.crawler.util.URLPartitioner;
import com.dalteria.index.CollectionManager;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.elasticsearch.search.SearchHits;

public class FastWebSpout extends BaseRichSpout {

	private static final String URL_FIELD = decode("");
	private static final String METADATA_FIELD = decode("");
	private static final String KEY_VALUE_SEPARATOR = decode("");

	private SpoutOutputCollector _collector;
	private StringTabScheme scheme = new StringTabScheme();
	private boolean active;
	private final int batchSize = 100;
	private Queue<Values> pendingTuples = new LinkedList<Values>();
	private int offset = 0;
	private URLPartitioner partitioner;
    /**
     * -1 turns off the per-partition cap checked in nextTuple; any other value limits how many
     * tuples each partition may emit, counted in partitionCounts.
     */
    private int maxPerPartition=-1;
    private Map <String, Integer> partitionCounts = new HashMap<String,Integer> ();
    /**
     * URLs that were emitted and not yet acked or failed, mapped to their partition;
     * queueNextBatch uses the keys to avoid queuing in-flight URLs again.
     */
    private Map <String, String> urlPartitions = new HashMap<String,String> ();
    private int collectionId;

	public FastWebSpout(int collectionId) {
		this.collectionId = collectionId;
		this.active = true;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		// Each character is XORed with a key picked by its index modulo 5, so the key sequence
		// repeats every five characters, and the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void open(Map conf, TopologyContext context,
			SpoutOutputCollector collector) {
		partitioner = new URLPartitioner();
        partitioner.configure(conf);
		CollectionManager.getInstance().getUrlDatabaseManager().getNextURLList(collectionId);
		for (Object rootUrl : CollectionManager.getInstance().getCollection(collectionId).getRootURLs())
		{	
			// Root URLs are written with empty metadata and the current time as next fetch date,
			// so they are due at once; because DISCOVERED is indexed in create mode, a URL already
			// stored keeps its entry.
			CollectionManager.getInstance().getUrlDatabaseManager().insertUpdateData(rootUrl.toString(), Status.DISCOVERED, new Metadata(), new Date(),collectionId);
		}
		this._collector = collector;
	}

	@Override
	public void nextTuple() {
		// An empty queue triggers a refill but emits nothing on this call; Storm calls nextTuple
		// again, and that call emits from the refilled queue.
		if (pendingTuples.isEmpty()) {
			queueNextBatch();
			return;
		}
		
		Values values=pendingTuples.remove();
        String url = values.get(0).toString();
        Metadata metadata = (Metadata) values.get(1);
        String partition = partitioner.getPartition(url, metadata);
        //ensure that we do not send too many tuples for a given host
        if (maxPerPartition != -1) {
            Integer currentCount = partitionCounts.get(partition);

            if (currentCount == null)
                currentCount = new Integer(0);

            // Once a partition reaches the cap, this tuple, already removed from the queue, is not
            // emitted.
            if (currentCount >= maxPerPartition) {
                return;
            }

            currentCount++;
            partitionCounts.put(partition, currentCount);

        }
        urlPartitions.put(url, partition);
        // The URL is also the message id, so ack and fail get it back as msgId and can remove it
        // from urlPartitions.
        _collector.emit(values, url);
       
	}

	private void queueNextBatch() {
		
			// Each call fetches the next page of URLs whose next fetch date has passed; offset
			// adds up the hits and goes back to zero on an empty page.
			SearchHits hits=CollectionManager.getInstance().getUrlDatabaseManager().getNextURLList(collectionId);
		
		if(hits.getHits().length!=0)
				offset+=hits.getHits().length;
		else
			offset=0;
		
		for (int i=0;i<hits.getHits().length;i++)
		{
				Map<String,Object> map=hits.getHits()[i].sourceAsMap();			
				String url=(String) map.get(URL_FIELD);
				
				// skip URLs that have already been emitted
				if(urlPartitions.containsKey(url))
					continue;
				String storedMetadata=(String) map.get(METADATA_FIELD);
	            Metadata metadata = new Metadata();
	            if(storedMetadata!=null){
	                // Stored metadata holds one key/value pair per line; split treats the
	                // separator as a regular expression, and a line that yields anything but
	                // exactly two parts, such as one with no separator, is dropped.
	                String[] kvs = storedMetadata.split("\n");
	                for (String kv : kvs) {
	                    String[] keyValue = kv.split(KEY_VALUE_SEPARATOR);
	                    if (keyValue.length == 2)
	                        metadata.addValue(keyValue[0], keyValue[1]);
	                }
	            	}
	            	// Field order must match declareOutputFields, URL first and metadata second,
	            	// because nextTuple reads them by index.
	            	Values values = new Values(url, metadata);
		            pendingTuples.add(values);
		}	
	}

	
	@Override
	public void ack(Object msgId) {
		// Once acked or failed, the URL leaves the in-flight map, so a later batch may queue it
		// again; fail does no retry of its own.
		urlPartitions.remove(msgId);
	}

	@Override
	public void fail(Object msgId) {
		urlPartitions.remove(msgId);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		  declarer.declare(new Fields(URL_FIELD, METADATA_FIELD));	
	}

	@Override
	public void activate(){
        super.activate();
        active = true;
	}

    @Override
    public void deactivate() {
        super.deactivate();
        active = false;
    }

}
