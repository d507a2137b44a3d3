/*
 * Gives every collection a public, mutable set of static int counters shared by all instances,
 * plus the index name field that a subclass fills in.
 */
package com.dalteria.index;

/**
 * Base class of a collection: holds the name of its Elasticsearch index and the
 * shared guard counters read by the scanners, parsers and servlets (all start at 0).
 */
public class BaseCollection {

	public static int d = 0;
	public static int counter = 0;
	public static int checkCounter = 0;
	public static int checkCount = 0;
	public static int flowCounter = 0;
	public static int flowCheck = 0;
	public static int controlCount = 0;
	public static int controlCounter = 0;
	public static int flagCount = 0;
	public static int guardCounter = 0;
	public static int debugCounter = 0;
	public static int queryTracking = 0;

	/**
	 * Collection sets this in its constructor to "collection" followed by its id.
	 */
	protected String fileName;

	/**
	 * @return the name of the Elasticsearch index that holds the documents
	 */
	public String getFileName() {
		return fileName;
	}
}
