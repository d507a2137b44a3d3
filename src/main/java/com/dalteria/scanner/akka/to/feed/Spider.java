/*
 * Wraps a FeedToIndex and hands out its pages to index as feed entries. getEntries returns
 * whatever getPagesToIndex gives at each call, so nothing is held here.
 */
package com.dalteria.scanner.akka.to.feed;

import java.util.List;

import com.sun.syndication.feed.synd.SyndEntry;

/**
 * The entries of a feed that are to be indexed.
 */
public class Spider {

    private final FeedToIndex feedToIndex;

    public Spider(FeedToIndex feedToIndex) {
        this.feedToIndex = feedToIndex;
    }

    public List<SyndEntry> getEntries() {
        return feedToIndex.getPagesToIndex();
    }

    public FeedToIndex getFeedToIndex() {
        return feedToIndex;
    }
}
