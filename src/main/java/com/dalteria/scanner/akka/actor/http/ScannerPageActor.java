package com.dalteria.scanner.akka.actor.http;

import akka.actor.UntypedActor;

import com.dalteria.scanner.akka.business.http.PageAuthentication;
import com.dalteria.scanner.akka.business.http.PageParserRetriever;
import com.dalteria.scanner.akka.to.http.BotExclusion;
import com.dalteria.scanner.akka.to.http.Spider;
import com.dalteria.scanner.akka.to.http.URLToIndex;

/**
 * This class does page scanning and parsing
 */

public class ScannerPageActor extends UntypedActor {
	
	PageParserRetriever parserRetriever;
	PageAuthentication authentication;
	
	private static final String LOG_TEXT;

	static {
		LOG_TEXT = decode("");
	}

	// Decodes a string kept in XOR-encoded form
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public ScannerPageActor(PageParserRetriever parserRetriever, PageAuthentication authentication) {
		this.parserRetriever = parserRetriever;
		this.authentication = authentication;
	}
	
	
	
	/**
	 * This method accepts a message object,
	 * Depending on the message, type it is cast into URLToIndex type
	 * the following BotExclusion object and set urlToIndex and sends it to 
	 * getURLsToSpider() method in PageParserRetriever
	 */

	
	@Override
	public void onReceive(Object message) throws Exception {
		if(message instanceof URLToIndex){
			URLToIndex urlToIndex = (URLToIndex) message;
			BotExclusion botExclusion = parserRetriever.loadBotExclusion(urlToIndex.getCleanURL(), urlToIndex.getClient());
			botExclusion.setUrlToIndex(urlToIndex);
			Spider spider = parserRetriever.getURLsToSpider(botExclusion);
			getSender().tell(spider, getSelf());
			System.out.println(LOG_TEXT);
		} else
		unhandled(message);
		
	}
	

}
