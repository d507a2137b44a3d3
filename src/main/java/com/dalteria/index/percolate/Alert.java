/*
 * Holds one document matched by an alert and writes it as a new entry of a queue index in
 * Elasticsearch, where the alert mail job picks it up. The caller fills the public fields after
 * construction. Only displayName and the document fields are written.
 */
package com.dalteria.index.percolate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.dalteria.index.CollectionManager;

/**
 * One document matched by an alert's query, queued until the alert's mail job sends it.
 */
public class Alert {

	public String emailIds;
	public String contentId;
	public String collectionName;
	public String collectionId;
	public String ruiName;
	public String from;

	private final String displayName;
	private final String alertEvent;
	private final String emailTakenFrom;
	private final Date fromDate;
	private final Integer frequency;

	public Alert(String displayName, String alertEvent, String emailTakenFrom, Date fromDate, Integer frequency) {
		this.displayName = displayName;
		this.alertEvent = alertEvent;
		this.emailTakenFrom = emailTakenFrom;
		this.fromDate = fromDate;
		this.frequency = frequency;
	}

	/**
	 * Stores the match in the queue that {@link PercolatorScheduler} reads, under the
	 * fields it reads.
	 * 
	 * @return the id of the stored match
	 */
	public String addalerttoindex() {
		// The field names come from PercolatorScheduler, so writer and reader agree. names[0] is
		// the index and names[7] the type passed to prepareIndex.
		String[] names = PercolatorScheduler.STRINGS;
		Map<String, Object> source = new HashMap<String, Object>();
		source.put(names[4], displayName);
		source.put(names[1], contentId);
		source.put(names[5], ruiName);
		source.put(names[3], collectionId);
		source.put(names[6], collectionName);
		// setRefresh(true) makes the entry searchable at once, so a scheduler run right after this
		// sees it. get() blocks until Elasticsearch acknowledges the write and returns the id it
		// assigned.
		return CollectionManager.getInstance().getNode().client().prepareIndex(names[0], names[7]).setSource(source)
				.setRefresh(true).get().getId();
	}
}
