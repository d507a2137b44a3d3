/*
 * A thin crawl front that keeps its own table of sitemap availability per root URL and forwards
 * everything else (page list, exclusion entries, HTTP client) to one shared URLToIndex. Changes
 * made through either object are therefore seen by both.
 */
package com.dalteria.scanner.akka.to.http;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;

public class Spider{

	private URLToIndex urlToIndex;
    private Hashtable<String,Boolean> sitemapAvailability;
    /**
     * A null urlToIndex fails at once with a NullPointerException. The root URL is appended
     * without any duplicate check.
     */
    public Spider(URLToIndex urlToIndex){
    	sitemapAvailability=new Hashtable<String,Boolean>();
    	this.urlToIndex=urlToIndex;
    	urlToIndex.addUrl(urlToIndex.getURL());
    }

    public List<String> getUrls(){
        return urlToIndex.getPagesToIndex();
    }
    /**
     * Replaces the list inside urlToIndex, so later addUrl calls append to the caller's own list.
     */
    public void setUrls(List<String> urls){
    	urlToIndex.setPagesToIndex(urls);
    }
    /*
     * Replaces the sitemap availability table.
     */
    public void setSitemap_availability(Hashtable<String,Boolean> availability){
    	sitemapAvailability=availability;
    }
    
    public void addUrl(String url){
        urlToIndex.addUrl(url);
    }
    /*
     * Stores the sitemap availability for a root url.
     */
    public void addSitemap_availability(String sitemap_url_root,Boolean availability){
        // Hashtable throws a NullPointerException for a null root or a null availability.
        sitemapAvailability.put(sitemap_url_root,availability);
    }

    /*
     * Gets sitemap availability of url.
     */
    public Boolean getSitemap_availability(String rooturl){
    	// Returns null for a root that was never stored.
    	return sitemapAvailability.get(rooturl);
    }

    public Hashtable<String,Boolean> getSitemapAvailability(){
    	return sitemapAvailability;
    }

    public void setAllBotExclusionElements(Vector exElements) {
    	urlToIndex.setBotExclusionElements(exElements);
    }
    public Vector getBoElements(){
    	return urlToIndex.getBotExclusionElements();
    }

	public HttpClient getHttpClient(){
		return urlToIndex.getClient();
	}
}
