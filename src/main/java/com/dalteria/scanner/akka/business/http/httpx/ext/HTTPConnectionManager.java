/*
 * Reads proxy address, user name and password from the collection's scanner settings once, at
 * construction. configureManager then builds an HttpClient: with a non-blank proxy address it
 * routes through that proxy, probes one connection and records whether it opened; otherwise it
 * builds a plain client and marks it connected. The client, connection type and connected flag are
 * kept in fields that the getters read. Until configureManager runs, getHttpClient returns null,
 * isConnected is false and getProxyPort is 0.
 */
package com.dalteria.scanner.akka.business.http.httpx.ext;

import akka.actor.UntypedActor;

import com.dalteria.index.Collection;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.scanner.http.GroupAbleAuthenticator;
import com.dalteria.scanner.http.GroupAuthenticator;
import com.dalteria.util.Helper;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.http.auth.AuthScope;

public class HTTPConnectionManager {

	// Decoded string table
	private static final String[] strings;

	static {
		String[] sources = { "", "", "", "", "", "", "", "" };
		String[] values = new String[sources.length];
		// Each character is XORed with one of five keys picked by its position modulo 5; position
		// 7, for example, gives 7 % 5 = 2 and uses key 90.
		for (int index = 0; index < sources.length; index++) {
			char[] chars = sources[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 41;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			values[index] = new String(chars).intern();
		}
		strings = values;
	}

	private final Date creationTime;
	private String proxyURL = "";
	private String proxyUserName = "";
	private String proxyPassword = "";
	private int proxyPort = 0;
	/**
	 * Default type, kept unless configureManager assigns another.
	 */
	private String connectionType = strings[7];
	private boolean connected = false;
	private URL url = null;
	private HttpClient httpClient = null;
	private HostConfiguration hostConfiguration = null;
	private Collection collection = null;
	private Properties scannerSettings = null;
	private SBLogger logger = null;
	
	
	public HTTPConnectionManager(Collection collection, UntypedActor actor){
		
		this.creationTime = new Date();
		this.collection = collection;
		this.scannerSettings = collection.getScannerSettings();
		// Missing keys fall back to "", which configureManager treats as no proxy.
		proxyURL = scannerSettings.getProperty(strings[6], "");
		proxyUserName = scannerSettings.getProperty(strings[5], "");
		proxyPassword = scannerSettings.getProperty(strings[4], "");
		logger = LogManager.getLogger(strings[3]);
	}
	
	public HttpClient configureManager() throws InvalidProxyException, IOException {
		
		// A null-free check: blank or whitespace-only addresses take the direct branch below.
		if(!"".equalsIgnoreCase(proxyURL.trim()))
		{
			Helper.setHTTPSProtocol();
			// A malformed address throws MalformedURLException, an IOException, out of this method
			// before any field but url changes.
			url = new URL(proxyURL);
			// URL.getPort is -1 when the address has no explicit port, so port 80 is used; an
			// address ending ":3128" gives 3128.
			this.proxyPort = (url.getPort() == -1?80:url.getPort());	
			hostConfiguration = new HostConfiguration();
			hostConfiguration.setHost(url.getHost(), proxyPort, Protocol.getProtocol(strings[1]));
			hostConfiguration.setProxy(url.getHost(), proxyPort);
			httpClient = new HttpClient();
			httpClient.setHostConfiguration(hostConfiguration);
			
			// Proxy credentials are set only when both user name and password are non-empty.
			if(!"".equals(proxyUserName) ){
				if(!"".equals(proxyPassword)){
					httpClient.getState().setProxyCredentials(AuthScope.ANY_REALM, url.getHost() , new UsernamePasswordCredentials(proxyUserName,proxyPassword));
				}
			} 
			
			httpClient.setHttpConnectionManager(new SimpleHttpConnectionManager());
			// Registered even when the user name or password is empty.
			GroupAuthenticator.register(new GroupAbleAuthenticator(proxyUserName, proxyPassword.toCharArray(), url));
			
			// Waits at most 1000 ms for a connection from the manager.
			HttpConnection connection = httpClient.getHttpConnectionManager().getConnection(hostConfiguration, 1000);
			
			// An IOException here propagates, leaving connected and connectionType unchanged.
			connection.open();
			
			if(connection.isProxied()){
				// Both outcomes share one type; only the flag records whether the probe opened.
				if(connection.isOpen()){
					connectionType = strings[0];
					connected = true;
				} else {
					connectionType = strings[0];
					connected = false;
				}
			}else{
				// Replaces the proxy-configured client, so the returned client carries no proxy
				// host settings.
				httpClient = new HttpClient(new SimpleHttpConnectionManager());
				
				connectionType = strings[2];
				connected = true;
			}
			// The probe connection is closed here.
			connection.close();
		}
		else
		{
			httpClient = new HttpClient(new SimpleHttpConnectionManager());
			connectionType = strings[2];
			connected = true;
		}
		return httpClient;
	}
	
	public String getProxyURL() {
		return proxyURL;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public int getProxyPort() {
		return proxyPort;
	}
	
	public boolean isConnected(){
		return this.connected;
	}
	
	public HttpClient getHttpClient(){
		return this.httpClient;
	}
	
	public String getConnectionType(){
		return connectionType;
	}
}
