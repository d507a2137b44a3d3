/*
 * Receives the callbacks of a bulk processor and writes one log line per bulk: a debug line before
 * sending and after success, and an error line when items fail or the whole request fails.
 */
package com.dalteria.index;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;

/**
 * Logs the bulk requests sent by the {@link BulkDataProcessor}.
 */
public class BulkProcessorListener implements BulkProcessor.Listener {

	private static final SBLogger logger = LogManager.getLogger(BulkProcessorListener.class.getName());

	private final BulkDataProcessor owner;

	public BulkProcessorListener(BulkDataProcessor owner) {
		this.owner = owner;
	}

	public void beforeBulk(long executionId, BulkRequest request) {
		logger.debug("bulk " + executionId + ": " + request.numberOfActions() + " actions");
	}

	public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
		// A response can arrive even when single items failed; hasFailures reports that case, and
		// the message lists the failed items.
		if (response.hasFailures()) {
			logger.error("bulk " + executionId + " failed: " + response.buildFailureMessage());
		} else {
			logger.debug("bulk " + executionId + " done in " + response.getTookInMillis() + " ms");
		}
	}

	public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
		logger.error("bulk " + executionId + " failed", failure);
	}
}
