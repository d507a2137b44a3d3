/*
 * Runs a feed collection's crawl as an Akka actor. Each FeedToIndex message names one feed, whose
 * entries are fetched and then indexed one by one. After as many messages as the collection has
 * root URLs, the actor commits the indexer and shuts the actor system down.
 */
package com.dalteria.scanner.akka.actor.feed;

import akka.actor.UntypedActor;

import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.business.feed.FeedIndexer;
import com.dalteria.scanner.akka.business.feed.FeedParserRetriever;
import com.dalteria.scanner.akka.to.feed.FeedToIndex;
import com.dalteria.scanner.akka.to.feed.Spider;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.Hashtable;

/**
 * Receives one FeedToIndex per feed of the collection, has the entries of each
 * indexed, and once every feed is done commits and ends the actor system.
 */
public class MasterActor extends UntypedActor {

    private final Collection collection;
    private final FeedParserRetriever parserRetriever;
    private final FeedIndexer indexer;
    /**
     * Only this actor touches the counter, and Akka hands it messages one at a time, so the
     * counter needs no lock.
     */
    private int feedsDone = 0;

    public MasterActor(Collection c, Hashtable settings) {
        this.collection = c;
        this.parserRetriever = new FeedParserRetriever(c, settings);
        this.indexer = new FeedIndexer(c, settings);
    }

    public void onReceive(Object message) throws Exception {
        if (message instanceof FeedToIndex) {
            try {
                Spider spider = parserRetriever.getFeedToSpider((FeedToIndex) message);
                if (spider != null) {
                    for (SyndEntry entry : spider.getEntries()) {
                        // Each entry is wrapped in its own FeedToIndex for the indexer.
                        indexer.index(new FeedToIndex(entry));
                    }
                }
            } finally {
                // The count is kept in finally so that a feed which fails still counts; otherwise
                // the crawl would never commit. Each root URL must therefore be sent exactly once,
                // because a duplicate would end the crawl early.
                feedsDone++;
                if (feedsDone >= collection.getRootURLs().size()) {
                    indexer.commit();
                    getContext().system().shutdown();
                }
            }
        } else {
            unhandled(message);
        }
    }
}
