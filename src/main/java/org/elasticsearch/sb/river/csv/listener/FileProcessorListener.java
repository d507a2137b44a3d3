/*
 * Declares a single callback, listening(), returning an untyped Object.
 */
package org.elasticsearch.sb.river.csv.listener;

/**
 * Told while a CSV file is being processed.
 */
public interface FileProcessorListener {

	Object listening();
}
