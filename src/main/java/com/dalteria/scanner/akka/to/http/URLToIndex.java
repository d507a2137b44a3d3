/*
 * A per-URL crawl record holding the target URL, the pages still to index (seeded with that URL),
 * robots exclusion entries, sitemap flags, authentication and parse status, and the HTTP client
 * and state used for fetching. Spider reads and changes it through its accessors and shares its
 * lists by reference. getCleanURL pulls the address out of a url string of the form
 * "level|address".
 */
package com.dalteria.scanner.akka.to.http;

import com.dalteria.index.BaseCollection;
import com.dalteria.scanner.akka.URLUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;

public class URLToIndex  implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<String> pagesToIndex;
	protected Vector<String> botExclusionElements = new Vector<String>();
	/**
	 * indexed starts true and only notIndexed changes it, with no way to set it back. The other
	 * flags on this line start false.
	 */
	private boolean authenticatable, authenticated = false, pending = false, indexed = true, parseDone= false, rootURL =false;
	private String url , authenticationURL ;
	private HttpState httpState = null; 
	private HttpClient client = null;
    private boolean followSitemaps;
	/**
	 * setAvailableSiteMap replaces this table wholesale, so anyone holding the old table stops
	 * seeing updates.
	 */
	private Hashtable<String, Boolean> availableSiteMap = new Hashtable<String, Boolean>();

	public boolean isFollowSitemaps() {
		return followSitemaps;
	}

	public void setFollowSitemaps(boolean followSitemaps) {
		this.followSitemaps = followSitemaps;
	}

	public void setAuthenticatable(boolean authenticatable) {
		this.authenticatable = authenticatable;
	}
    public void setPagesToIndex(List<String> pagesToIndex){
       this.pagesToIndex=pagesToIndex;
    }
	public boolean isAuthenticatable() {
		return authenticatable;
	}

	public void setAuthenticationURL(String authenticationURL) {
		this.authenticationURL = authenticationURL;
	}

	public String getAuthenticationURL() {
		return authenticationURL;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
	public List<String> getPagesToIndex(){
		return pagesToIndex;
	}
	public void addUrl(String url){
		// Appends to whatever list is current, including one passed to setPagesToIndex. Duplicates
		// are kept.
		pagesToIndex.add(url);
	}

	public URLToIndex(String url) 
	{
		boolean previousToggle = toggle;
		this.url = url;
		authenticatable =false;
		// A fresh ArrayList whose first entry is the given url, so the page list starts with one
		// entry.
		pagesToIndex = new ArrayList<String>();
		pagesToIndex.add(this.url);
		// flips the shared flag whenever the collection counter is set
		if (BaseCollection.checkCounter != 0) {
			toggle = !previousToggle;
		}
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * @return the httpState
	 */
	public HttpState getHttpState() {
		return httpState;
	}

	/**
	 * @param httpState the httpState to set
	 */
	public void setHttpState(HttpState httpState) {
		this.httpState = httpState;
	}
	/**
	 * Takes a raw Vector and stores it as is, replacing the typed default.
	 */
	public void setBotExclusionElements(Vector elements){
		this.botExclusionElements=elements;
	}
	public Vector getBotExclusionElements(){
		return botExclusionElements;
	}
	
	public void setAvailableSiteMap(Hashtable<String, Boolean> availableSiteMap) {
		this.availableSiteMap = availableSiteMap;
	}

	public Hashtable<String, Boolean> getAvailableSiteMap() {
		return availableSiteMap;
	}
	public void notIndexed(){
		indexed = false;
	}
	public boolean isIndexed(){
		return indexed;
	}
	public HttpClient getClient(){
		return client;
	}
	
	public void setClient(HttpClient client){
		this.client=client;
	}
	
	public boolean isRootURL(){
		return rootURL;
	}
	public void setRootURL(boolean root){
		this.rootURL=root;
	}
	public boolean isParseDone() {
		return parseDone;
	}
	public void setParseDone(boolean parseDone) {
		this.parseDone = parseDone;
	}

	public String getCleanURL() {
		String cleanedURL = "";
		try {
			StringTokenizer tok = new StringTokenizer(url, "|");
			int parseLevel = Integer.parseInt(tok.nextToken().trim());
			cleanedURL = tok.nextToken().trim();
			cleanedURL = URLUtilities.encode(cleanedURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cleanedURL;
	}

	/**
	 * Static, so one value is shared by all instances; only the constructor changes it.
	 */
	public static boolean toggle;
}
