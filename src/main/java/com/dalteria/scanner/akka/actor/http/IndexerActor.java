package com.dalteria.scanner.akka.actor.http;

import akka.actor.UntypedActor;

import com.dalteria.scanner.akka.business.http.PageIndexer;
import com.dalteria.scanner.akka.to.http.IndexedMessage;
import com.dalteria.scanner.akka.to.http.Spider;
import com.dalteria.scanner.akka.to.http.URLToIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * This Actor class does page processing and indexing
 */

public class IndexerActor extends UntypedActor {
	
	PageIndexer indexer;
	
	public final static Object COMMIT_MESSAGE=new Object();
	public final static Object COMMITTED_MESSAGE=new Object();
	
    public IndexerActor(PageIndexer indexer) {

        this.indexer = indexer ;
    }

    /**
     *
     * The onReceive() method accepts a message object.
     * Depending on the kind of message: COMMIT_MESSAGE and URLToIndex.class,
     * a case is matched and the corresponding operation of indexing/commit is performed
     * .If a message is not able to be handled, unhandled() is called.
     */

    public void onReceive(Object message) throws Exception {
    	if (message instanceof URLToIndex){
    		URLToIndex urlToIndex = (URLToIndex) message;
    		Object indexed = indexer.index(urlToIndex);
    		
    		if(indexed instanceof URLToIndex){
    		URLToIndex indexedUrl = (URLToIndex) indexed;
    		if(!indexedUrl.isFollowSitemaps()){
    			List<String> pagesToIndex = new ArrayList<String>();
    			Spider spider = new Spider(indexedUrl);
    			for (String url : indexedUrl.getPagesToIndex()) {
    				pagesToIndex.add(url);
    			}
    			spider.setUrls(pagesToIndex);
    			getSender().tell(spider, getSelf());
    			getSender().tell(new IndexedMessage(indexedUrl.getURL(), indexedUrl.isIndexed()), getSelf());
    		} else {
    			getSender().tell(new IndexedMessage(indexedUrl.getURL(), indexedUrl.isIndexed()), getSelf());
    		}
    		} else if (indexed instanceof Boolean) {
    			getSender().tell(new IndexedMessage(urlToIndex.getURL(), (Boolean) indexed), getSelf());
    		}
    	}
        else if (message == COMMIT_MESSAGE){
            indexer.commit();
            getSender().tell(COMMITTED_MESSAGE, getSelf());
        }
        else unhandled(message);
    }

}
