/*
 * Integer codes for collection kinds and the reserved ads collection, plus the mapping from an
 * index type code to its type name.
 */
package com.dalteria.util;

/**
 * Collection kinds and the Elasticsearch type of the indexed documents.
 */
public class Constants {

	/** Collection types (the scanner that fills a collection). */
	public static final int FILESYSTEM = 101;
	public static final int FEED = 102;
	public static final int HTTP = 103;
	public static final int FASTWEB = 104;
	/** A collection filled through the REST API. */
	public static final int CUSTOM = 105;
	/** The index type of the collections made through the REST API. */
	public static final int CUSTOM_INDEX = 100;

	/** The reserved collection of the advertisements. */
	public static final int ADS_COLLECTION = 9999;

	/**
	 * @return the Elasticsearch type under which documents of that index type are stored
	 */
	public static String getIndexType(int indexType) {
		// Prefixes "doc" to the code: CUSTOM_INDEX 100 gives "doc100".
		return "doc" + indexType;
	}
}
