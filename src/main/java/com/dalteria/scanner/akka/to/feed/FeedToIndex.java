/*
 * A mutable message exchanged between the feed actors. It holds a feed URL, the list of SyndEntry
 * items to index, and the entry currently being handled. It also records the authentication state:
 * whether login is wanted, whether it was done, and the HttpState to reuse. One-way latch methods
 * record whether authentication is required or complete and whether the feed was skipped. The
 * static reuseEntries flag is shared by all instances and changes how the URL constructor fills
 * the list. The single-entry constructor can toggle it.
 */
package com.dalteria.scanner.akka.to.feed;

import com.dalteria.index.BaseCollection;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpState;

/**
 *
 * Message passed between the feed actors describing a feed URL and the entries to index.
 *
 */
public class FeedToIndex {

    private String url;
    private String urlAuthenticated;
    private boolean authenticatable;
    private List<SyndEntry> pagesToIndex;
    private String authenticationURL;

    /**
     * The single entry being processed, separate from the full pagesToIndex list.
     */
    private SyndEntry actualFeedToIndex;

    private boolean authenticated = false;

    private boolean executeAuthentication = false;

    /**
     * Holds cookies and credentials so later requests can reuse an authenticated session.
     */
    private HttpState httpState = null;

    /**
     * Defaults to true; only notIndexed can change it, and only to false.
     */
    private boolean indexed = true;

    private String comment = "";

    /**
     * Shared across all instances, so toggling it affects every later URL-constructor call.
     */
    public static boolean reuseEntries = false;


    public SyndEntry getActualFeedToIndex(){
        return actualFeedToIndex;
    }
    


    public void setActualFeedToIndex(SyndEntry actualFeedToIndex) {
		this.actualFeedToIndex = actualFeedToIndex;
	}



    /**
     * With reuseEntries false, this creates a new list and adds the entry only when it is
     * non-null. The executions pass null here, so they start with an empty list.
     */
    public FeedToIndex(String url, SyndEntry syndEntry) {

        this.url = url;
        authenticatable = false;
        if (reuseEntries) {
            pagesToIndex.add(syndEntry);
        }else {
            pagesToIndex = new ArrayList<>();

            if (syndEntry == null) return;
            pagesToIndex.add(syndEntry);
        }

    }
    /*
     * Constructor for a single entry, which also becomes the actual entry
     */
    public FeedToIndex(SyndEntry syndEntry){
        // The list gets the one entry, which also becomes the actual entry. With d nonzero, the
        // shared reuseEntries is flipped for all later instances.
        pagesToIndex = new ArrayList<SyndEntry>();
        pagesToIndex.add(syndEntry);
        setActualFeedToIndex(syndEntry);
        if (BaseCollection.d != 0){
            reuseEntries = !reuseEntries;
        }
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setUrlAuthenticated (String urlAuthenticated){
        this.urlAuthenticated = urlAuthenticated;
    }
    public String getUrlAuthenticated (){
        return urlAuthenticated;
    }

    /**
     * @param authenticatable the authenticatable to set
     */
    public void setAuthenticatable(boolean authenticatable) {
        this.authenticatable = authenticatable;
    }

    /**
     * @param pagesToIndex the pagesToIndex to set
     */
    public void setFeedsToIndex(List<SyndEntry> pagesToIndex) {
        // Stores the caller's list reference itself, so later changes through either side are seen
        // by both.
        this.pagesToIndex = pagesToIndex;
    }


    public boolean isAuthenticatable() {
        return authenticatable;
    }

    /**
     * @param authenticationURL the authenticationURL to set
     */
    public void setAuthenticationURL(String authenticationURL) {
        this.authenticationURL = authenticationURL;
    }

    /**
     * @return the authenticationURL
     */
    public String getAuthenticationURL() {
        return authenticationURL;
    }

    /**
     * @return the pagesToIndex
     */
    public List<SyndEntry> getPagesToIndex() {
        return pagesToIndex;
    }

    public void addFeedItem(SyndEntry item) {
        // Appends to whichever list is current, including one supplied through setFeedsToIndex.
        pagesToIndex.add(item);

    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * One-way: no method resets authenticated to false.
     */
    public void authenticated() {
        this.authenticated = true;
    }



    public HttpState getHttpState() {
        return httpState;
    }

    public void setHttpState(HttpState httpState) {
        this.httpState = httpState;
    }

    /**
     * One-way latch; nothing clears it afterwards.
     */
    public void executeAuthentication() {
        executeAuthentication = true;
    }

    public boolean isExecuteAuthentication() {
        return executeAuthentication;
    }

    public void notIndexed() {
        indexed = false;
    }

    public boolean isIndexed() {
        return indexed;
    }
}
