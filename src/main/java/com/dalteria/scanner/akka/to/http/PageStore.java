/*
 * Holds the state of one web crawl and hands pages out one at a time. next pops "level|url"
 * entries from the front of the queue. It drops malformed, too-deep, already-seen or excluded
 * ones, marks the chosen URL seen and its entry in progress, and wraps it in a URLToIndex carrying
 * the shared client, HTTP state, sitemap availability and authenticated flag. The crawl is
 * finished only when the queue is empty and every handed-out entry has been passed back through
 * removeInProgress.
 */
package com.dalteria.scanner.akka.to.http;

import java.util.Hashtable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;

/**
 * Keeps track of the pages of a web crawl: the pages still to crawl ("level|url"
 * entries), the ones in progress and the ones seen, the robots.txt exclusions and
 * the sitemap availability of each root; it also keeps the logged-in client.
 */
public class PageStore {

    /** The deepest level followed from a root page: the depth the collection's web crawl reads. */
    public static int maxDepth = 10;

    /** URLs excluded by robots.txt; a URL under one of them is not crawled. */
    public Vector<String> _exclude = new Vector<String>();

    /**
     * A queue of "level|url" strings; addAll appends and next consumes from the front, so pages
     * come out in the order they were added.
     */
    private final LinkedList<String> toCrawl = new LinkedList<String>();
    /**
     * Holds bare URLs without their level, so a URL is handed out once, at the first level it is
     * reached from the queue.
     */
    private final Set<String> seen = new HashSet<String>();
    /**
     * Holds whole entries, not URLs; the caller must pass back the exact entry string, or
     * isFinished never becomes true.
     */
    private final Set<String> inProgress = new HashSet<String>();
    private final Hashtable<String, Boolean> siteMapAvailability = new Hashtable<String, Boolean>();
    private HttpClient client;
    private HttpState httpState;
    private boolean formAuth;
    private boolean authenticated;
    private String authenticatedURL;

    public void setClient(HttpClient client) {
        this.client = client;
    }

    public HttpClient getClient() {
        return client;
    }

    public void setHttpState(HttpState httpState) {
        this.httpState = httpState;
    }

    public HttpState getHttpState() {
        return httpState;
    }

    public void setFormAuth(boolean formAuth) {
        this.formAuth = formAuth;
    }

    public void authenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setAuthenticatedURL(String authenticatedURL) {
        this.authenticatedURL = authenticatedURL;
    }

    public void addAllSiteMapAvailability(Hashtable<String, Boolean> availability) {
        siteMapAvailability.putAll(availability);
    }

    public void addAll(List<String> entries) {
        toCrawl.addAll(entries);
    }

    public void botExclusionAddAll(Vector elements) {
        // Adds each exclusion once, skipping those already listed.
        for (Object element : elements) {
            if (!_exclude.contains(element)) {
                _exclude.add(element.toString());
            }
        }
    }

    /**
     * @return the next page to crawl, marked in progress, or null when none is left;
     *         pages seen before, too deep or excluded are passed over
     */
    public URLToIndex next() {
        while (!toCrawl.isEmpty()) {
            String entry = toCrawl.removeFirst();
            StringTokenizer tok = new StringTokenizer(entry, "|");
            if (tok.countTokens() != 2) {
                continue;
            }
            int level;
            try {
                level = Integer.parseInt(tok.nextToken().trim());
            } catch (NumberFormatException e) {
                // A level that is not a number drops the entry.
                continue;
            }
            String url = tok.nextToken().trim();
            if (level > maxDepth || seen.contains(url) || isExcluded(url)) {
                continue;
            }
            // Marking the URL seen now, before it is crawled, makes a duplicate entry later in the
            // queue be skipped even while the first is still in progress.
            seen.add(url);
            inProgress.add(entry);
            URLToIndex urlToIndex = new URLToIndex(entry);
            urlToIndex.setClient(client);
            urlToIndex.setHttpState(httpState);
            urlToIndex.setAvailableSiteMap(siteMapAvailability);
            urlToIndex.setAuthenticated(authenticated);
            return urlToIndex;
        }
        return null;
    }

    private boolean isExcluded(String url) {
        for (String prefix : _exclude) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinished() {
        // Also true before anything has been added.
        return inProgress.isEmpty() && toCrawl.isEmpty();
    }

    public void removeInProgress(String entry) {
        inProgress.remove(entry);
    }

    /**
     * Exclusions, sitemap availability, client and authentication settings are kept; only the
     * queue, progress and seen sets are emptied.
     */
    public void cleanup() {
        toCrawl.clear();
        inProgress.clear();
        seen.clear();
    }
}
