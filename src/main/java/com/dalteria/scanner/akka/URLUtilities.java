/*
 * Gives the crawlers one shared entry point for URL encoding by delegating it to URLUTF8Encoder.
 */
package com.dalteria.scanner.akka;

import com.dalteria.util.URLUTF8Encoder;

/**
 * URL helpers of the crawls.
 */
public class URLUtilities {

    /** Encodes the characters of a crawled URL that may not stand in one. */
    public static String encode(String url) {
        return URLUTF8Encoder.encode(url);
    }
}
