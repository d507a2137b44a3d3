/*
 * Helpers for URL strings used by the HTTP scanner.
 */
package com.dalteria.scanner.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers of the HTTP scanner.
 */
public class URLUtility {

    /** @return the relative (or absolute) URL resolved against the base URL */
    public static String resolveBase(String base, String relative) {
        try {
            return new URL(new URL(base), relative).toString();
        } catch (MalformedURLException e) {
            // If either URL is malformed, the relative string comes back unchanged: resolving
            // "page.html" against "not a url" gives "page.html".
            return relative;
        }
    }
}
