package com.dalteria.ads.adapter;

import com.dalteria.ads.adverts.AdServlet;
import com.dalteria.ads.client.ClientServlet;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * DalteriaRestRequest dynamically generates the REST API Request as a POST API call to DalteRia Rest API service
 * The request returns the response body string from the DalteRia Server.
 *
 */
public class DalteriaRestRequest {

	public static final String ENCODING = "UTF-8"; 
	private String path;
	private String body;
	
	/**
	 * Constructor to create a new REST Request. 
	 * @param path API Path
	 * @param body Request body
	 */
	public DalteriaRestRequest(String path, String body) {
		this.path = path;
		this.body = body;
	}
	
	
	public String send() throws IOException {		
		//Create a request object
		InvocationContextFilter.getInvocationContext();
		RequestWrapper request = new RequestWrapper(strings[0], path);
		//Set Body and Encoding
		request.setContent(body.getBytes("UTF-8"));
		request.setCharacterEncoding("UTF-8");
		request.setPathInfo(path.substring(9));
		//create HTTP client
		HttpClient httpClient = new HttpClient();
		String loc = (request.getProtocol() + strings[1] + 
				request.getRemoteHost() + ":"+ ((AdServlet.SERVERPORT_STRING == null || AdServlet.SERVERPORT_STRING.trim().equals("")) ? ClientServlet.SERVERPORT_STRING : AdServlet.SERVERPORT_STRING)+
				strings[2] + path);
		//create the post method call and return the response body
		PostMethod method = new PostMethod(loc);
		method.setRequestBody(body);
		try {
			httpClient.executeMethod(method);
		} catch (Exception e) {  
			throw new IOException(e);
		} 
		return method.getResponseBodyAsString();  
	}	
	private static final String[] strings;
	// Decodes the obfuscated string table
	static {
		String[] tmp = new String[3];
		int[] key = {85, 10, 124, 93, 40};
		for (int j = 0; j < tmp.length; j++) {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ key[i % 5]);
			tmp[j] = new String(chars).intern();
		}
		strings = tmp;
	}
}
