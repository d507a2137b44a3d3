package com.dalteria.index;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.unit.TimeValue;

public class BulkDataProcessor {
	
	/**
	 * The bulk processor used by the ES framework
	 */
	private BulkProcessor bulkProcessor = null;

	/**
	 * The client used by the bulk processor.
	 */
	private Client client = null;

	/**
	 * Maximum number of actions that will be executed before the bulk is sent to
	 * elasticsearch
	 */
	private static final int maxBulkActions = 100;

	public BulkDataProcessor() {
		this.client = CollectionManager.getInstance().getNode().client();
		TimeValue timeValue = TimeValue.timeValueSeconds(defaultFlushSeconds);
		BulkProcessor.Listener listener = new BulkProcessorListener(this);
		this.bulkProcessor = BulkProcessor.builder(client, listener).setFlushInterval(timeValue)
				.setBulkActions(maxBulkActions).setConcurrentRequests(1).build();
	}

	public BulkProcessor getBulkProcessor() {
		return this.bulkProcessor;
	}

	/**
	 * Interval in seconds after which pending bulk actions are flushed.
	 */
	private static final int defaultFlushSeconds = 5;

}
