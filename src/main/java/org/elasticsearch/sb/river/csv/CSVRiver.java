/*
 * Gives each instance a package-visible logger named after this class.
 */
package org.elasticsearch.sb.river.csv;

import org.elasticsearch.common.logging.ESLogger;
import org.elasticsearch.common.logging.Loggers;

/**
 * The CSV river: holds the logger its bulk listener writes to.
 */
public class CSVRiver {

	final ESLogger logger = Loggers.getLogger(CSVRiver.class);
}
