/*
 * Checks a crawled URL against a list of excluded URL prefixes.
 */
package com.dalteria.scanner.akka.business.http;

import java.util.Vector;

/**
 * Helpers of the web crawl.
 */
public class IndexerHelper {

    /** @return whether the URL is already covered by one of the excluded URLs */
    public static boolean isExcluded(String url, Vector excluded) {
        for (Object prefix : excluded) {
            // A plain prefix test on each element's string form; an empty list excludes nothing.
            if (url.startsWith(prefix.toString())) {
                return true;
            }
        }
        return false;
    }
}
