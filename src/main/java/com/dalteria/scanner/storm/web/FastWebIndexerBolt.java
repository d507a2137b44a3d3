/*
 * A Storm bolt at the end of the fast-web pipeline. For each parsed-page tuple it builds a JSON
 * document with the URL, collection id and name, title and text. It adds that document to the
 * collection, keyed by the lower-cased URL and given an MD5 hex digest of the text. It emits
 * nothing: it acks on success, and on any exception it reports the error and fails the tuple.
 */
package com.dalteria.scanner.storm.web;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Tuple;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.storm.FieldsEnum;
import com.digitalpebble.storm.crawler.Metadata;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 * Adds each page that storm-crawler's parse bolt emits (url, content, metadata, text) to the
 * fast-web collection, with the fields the web crawl writes.
 */
public class FastWebIndexerBolt extends BaseRichBolt {

	private final int collectionId;
	private OutputCollector collector;

	public FastWebIndexerBolt(int collectionId) {
		this.collectionId = collectionId;
	}

	@Override
	public void prepare(Map conf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void execute(Tuple tuple) {
		String url = tuple.getStringByField("url");
		String text = tuple.getStringByField("text");
		// A page with no parse.title gives null here, which is written below as an empty title.
		String title = ((Metadata) tuple.getValueByField("metadata")).getFirstValue("parse.title");
		// Looked up on every tuple and outside the try, so an exception here is not turned into a
		// fail.
		Collection collection = CollectionManager.getInstance().getCollection(collectionId);
		try {
			XContentBuilder doc = XContentFactory.jsonBuilder().startObject()
					.field(FieldsEnum.URL.toString(), url)
					.field(FieldsEnum.COL.toString(), "" + collectionId)
					.field(FieldsEnum.COLNAME.toString(), collection.getName())
					.field(FieldsEnum.TITLE.toString(), title == null ? "" : title)
					.field(FieldsEnum.CONTENT.toString(), text).endObject();
			// Null text is hashed as an empty string so md5Hex never gets null, though the content
			// field itself may still be null.
			collection.addDocument(doc, url.toLowerCase(), DigestUtils.md5Hex(text == null ? "" : text));
			collector.ack(tuple);
		} catch (Exception e) {
			collector.reportError(e);
			collector.fail(tuple);
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
	}
}
