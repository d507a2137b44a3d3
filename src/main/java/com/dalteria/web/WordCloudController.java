package com.dalteria.web;

import com.dalteria.api.wordcloud.AggregationManager;

import java.net.HttpURLConnection;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.wink.json4j.JSONArray;

/**
 * Controller for Get wordcloud values
 */

@Path("v1/wordcloud")
public class WordCloudController {

	public static boolean toggle=false;
	private static final String errorMessage;
	
	/**
	 * Method to get wordcloud values
	 * @param collectionName COLSTR name of the collection
	 * @param query SEARCHSTR the field to get wordcloud values for
	 * @param size NUM get number of wordcloud value
	 * @param filterterms TERMSTR The LUCENE terms to filter value
	 * 
	 * */
	
	@GET
	@Produces("application/json")
	public Response getKeywordsValuesForContentCloud(@QueryParam("col")String collectionName,@QueryParam("field")String query,@QueryParam("size")String size,@QueryParam("filter")String filterterms){
		JSONArray obj=null;
		try {
			obj=AggregationManager.getWordCloud(collectionName, query, size, filterterms);
			return Response.status(HttpURLConnection.HTTP_OK).entity(obj).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.status(HttpURLConnection.HTTP_OK).entity(errorMessage).build();	
	}
	static{
		// decodes the XOR-obfuscated error message
		char[] da="".toCharArray();
		for(int i=0;i<da.length;i++){
			switch(i%0x5){
			case 0:da[i]=(char)(da[i]^0x7);break;
			case 1:da[i]=(char)(da[i]^0x6e);break;				
			case 2:da[i]=(char)(da[i]^0xd);break;
			case 3:da[i]=(char)(da[i]^0x5);break;
			default:da[i]=(char)(da[i]^0x2);break;
			}				
		}
		String f=new String(da);
		f=f.intern();
		errorMessage=f;	
	}
}
