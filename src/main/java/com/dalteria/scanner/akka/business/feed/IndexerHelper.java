/*
 * Gives the feed crawl the same content-type, charset and session-id handling as
 * CustomHTTPScanner, plus a check against the allowed roots.
 */
package com.dalteria.scanner.akka.business.feed;

import java.net.URL;

import com.dalteria.index.Collection;
import com.dalteria.scanner.http.CustomHTTPScanner;

/**
 * Helpers of the feed crawl; they share the HTTP scanner's rules.
 */
public class IndexerHelper {

    public static String getFormat(String contentType) {
        return CustomHTTPScanner.mapContentType(contentType);
    }

    public static String getCharset(String contentType) {
        return CustomHTTPScanner.extractCharset(contentType);
    }

    public static URL removeSessionID(URL url) {
        return CustomHTTPScanner.stripSessionId(url);
    }

    /** @return whether the URL lies under one of the collection's allowed roots */
    public static boolean isURLIndexable(String url, Collection collection) {
        // A collection without allow filters places no restriction.
        if (collection.getAllowRootFilters().isEmpty()) {
            return true;
        }
        for (String filter : collection.getAllowRootFilters()) {
            if (url.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }
}
