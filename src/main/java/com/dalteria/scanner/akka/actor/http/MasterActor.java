package com.dalteria.scanner.akka.actor.http;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.business.http.PageAuthentication;
import com.dalteria.scanner.akka.business.http.PageIndexer;
import com.dalteria.scanner.akka.business.http.PageParserRetriever;
import com.dalteria.scanner.akka.to.http.BotExclusion;
import com.dalteria.scanner.akka.to.http.IndexedMessage;
import com.dalteria.scanner.akka.to.http.PageStore;
import com.dalteria.scanner.akka.to.http.Spider;
import com.dalteria.scanner.akka.to.http.URLToIndex;

import java.io.IOException;
import java.util.Hashtable;

public class MasterActor extends UntypedActor {


    private final ActorRef indexerRef;

    private PageStore pageStore = null;
    private PageParserRetriever parserRetriever = null ;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    // Decodes a string kept in XOR-encoded form
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The MasterActor takes in Collection and a Hashtable as its arguments.
     * It also creates the Indexer actor class defined in IndexerActor.java.
     */


    public MasterActor(Collection c, Hashtable scannerSettings) {
    	
        // authenticate page
        pageStore = (new PageAuthentication(c)).authenticate();

        // initialize global variable parserRetriever
        parserRetriever = new PageParserRetriever(c);

        Props props = Props.create(IndexerActor.class, new PageIndexer(c,scannerSettings)).withDispatcher(STRINGS[0]);
    	
        indexerRef = getContext().actorOf(props);
    }

    /**
     *
     * onReceive() method comprises two local methods: handleSitemapMessage() and handleMessage().
     * The onReceive() method checks if sitemaps are followed using PageParserRetriever.isFollowsitemap().
     * Depending on the return value of the boolean function, the corresponding method is invoked.
     */


    public void onReceive(Object message) throws Exception {
    	if (parserRetriever.isFollowsitemap()) handleSitemapMessage(message);
        else handleMessage(message);
    }

    /**
     *
     * @param message
     * @throws IOException
     * This method is invoked by onReceive() when sitemaps are not followed.
     * It accepts URLToIndex object from PageStore, which is then passed on to indexerRef actor.
     * Message is converted to URLToIndex object and HttpState is set.
     */


    private void handleMessage(Object message) throws IOException  {

        if (message instanceof URLToIndex) {
            URLToIndex urlToIndex = (URLToIndex) message;

            urlToIndex.setHttpState(pageStore.getHttpState());
            urlToIndex.setClient(pageStore.getClient());
            if (urlToIndex.isRootURL() && !urlToIndex.isParseDone()) {
                BotExclusion botExclusion = parserRetriever.loadBotExclusion(urlToIndex.getCleanURL(), urlToIndex.getClient());
                botExclusion.setUrlToIndex(urlToIndex);
                Spider spider = parserRetriever.getURLsToSpider(botExclusion);
                getSelf().tell(spider, getSelf());
            } else {
                Spider spider = new Spider(urlToIndex);
                getSelf().tell(spider, getSelf());
            }
        } else if (message instanceof Spider) {
            Spider spider = (Spider) message;
            pageStore.addAllSiteMapAvailability(spider.getSitemapAvailability());
            pageStore.addAll(spider.getUrls());
            if(!pageStore._exclude.containsAll(spider.getBoElements())){
            	pageStore.botExclusionAddAll(spider.getBoElements());
            }

            URLToIndex urlToIndex = pageStore.next();
            while (urlToIndex != null) {
          	  	  indexerRef.tell(urlToIndex, getSelf());
          	  	  urlToIndex = pageStore.next();
          	  	  }
            if(pageStore.isFinished()) getIndexer().tell(IndexerActor.COMMIT_MESSAGE, getSelf()); }
               else if (message instanceof IndexedMessage) {
                IndexedMessage indexedMessage = (IndexedMessage) message;
                pageStore.removeInProgress(indexedMessage.path);
                if (pageStore.isFinished()) getIndexer().tell(IndexerActor.COMMIT_MESSAGE, getSelf());
               }
               else if (message == IndexerActor.COMMITTED_MESSAGE) {
                pageStore.cleanup();
                // shutdown the entire actor system
                getContext().system().shutdown();
            }
    }

    /**
     *
     * @param message
     * @throws IOException
     * This method is invoked if isFollowsitemap() returns true in onReceive().
     * The message is converted to URLToIndex object,
     * HttpState is set and spider action is performed.
     * The urls extracted from the page is added to pageStore.
     * The next url to be indexed is then passed on to IndexerActor.
     */


    private void handleSitemapMessage(Object message) throws IOException   {
        if (message instanceof URLToIndex) {
            URLToIndex urlToIndex = (URLToIndex) message;
            urlToIndex.setHttpState(pageStore.getHttpState());
            urlToIndex.setClient(pageStore.getClient());
            urlToIndex.setFollowSitemaps(parserRetriever.isFollowsitemap());
            BotExclusion botExclusion = parserRetriever.loadBotExclusion(urlToIndex.getCleanURL(), urlToIndex.getClient());
            botExclusion.setUrlToIndex(urlToIndex);
            Spider spider = parserRetriever.getURLsToSpider(botExclusion);

            getSelf().tell(spider, getSelf());
        } else if (message instanceof Spider) {
        	  	Spider spider = (Spider) message;
              	  	System.out.println(STRINGS[1]+spider.getUrls().size());
              	  	pageStore.addAllSiteMapAvailability(spider.getSitemapAvailability());
              	  	pageStore.addAll(spider.getUrls());
              	  	pageStore.botExclusionAddAll(spider.getBoElements());
              	  	URLToIndex urlToIndex = pageStore.next();
              	  	while (urlToIndex != null) {
              	  		urlToIndex.setFollowSitemaps(parserRetriever.isFollowsitemap());
              	  		indexerRef.tell(urlToIndex, getSelf());
              	  		urlToIndex = pageStore.next();
              	  	}
              	  	if (pageStore.isFinished()) getIndexer().tell(IndexerActor.COMMIT_MESSAGE, getSelf());
            } else if (message instanceof IndexedMessage) {
                IndexedMessage indexedMessage = (IndexedMessage) message;
                pageStore.removeInProgress(indexedMessage.path);
              	  if (pageStore.isFinished()) getIndexer().tell(IndexerActor.COMMIT_MESSAGE, getSelf());
            } else if (message == IndexerActor.COMMITTED_MESSAGE) {
               // we call cleanup to kill the master
               pageStore.cleanup();
               // shutdown the entire actor system
               getContext().system().shutdown();
            }
    }


    protected ActorRef getIndexer() {
        return indexerRef;
    }
}
