package com.dalteria.web;

import com.dalteria.api.restjson.CustomCollectionService;
import com.dalteria.api.wordcloud.AggregationManager;

import java.net.HttpURLConnection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.wink.json4j.JSONArray;

/**
 * REST web service for collection level APIs
 */
@Path("v1/api/")
public class CustomCollectionController {

	//Error message
	private static final String errorMessage;
	
	@POST
	@Path("coladd")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to create custom collection 
	 * @param json JSONString An input to create custom collection
	 *
	 * */
	public Response addCollection(String json){
		return CustomCollectionService.addCollection(json);
	}
	
	@POST
	@Path("coldelete")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to delete custom collection 
	 * @param json JSONString An input to delete custom collection
	 *
	 * */
	public Response deleteCollection(String json){
		return CustomCollectionService.deleteCollection(json);
	}
	
	@POST
	@Path("docadd")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to add document in the custom collection 
	 * @param json JSONString An input to add document in the custom collection
	 *
	 * */
	public Response addDocument(String json){
		return CustomCollectionService.addDocument(json);
	}
	
	@POST
	@Path("docdelete")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to delete document in the custom collection 
	 * @param json JSONString An input to delete document in the custom collection
	 *
	 * */
	public Response deleteDocument(String json){
		return CustomCollectionService.deleteDocument(json);
	}
	
	@POST
	@Path("clear")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to clear  all documents in the custom collection 
	 * @param json JSONString An input to clear all documents in the custom collection
	 *
	 * */
	public Response clearCollection(String json){
		return CustomCollectionService.clearCollection(json);
	}
	
	@POST
	@Path("status")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to check the status of the  custom collection 
	 * @param json JSONString An input to check the status of the  custom collection
	 *
	 * */
	public Response getStatus(String json){
		return CustomCollectionService.getStatus(json);
	}
	
	//Collection level APIs
	
	
	@POST
	@Path("add")	
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to crawl and add documents to the collection 
	 * @param json JSONString An input to crawl and add documents to the collection
	 *
	 * */
	public Response add(String json){
		return CustomCollectionService.add(json);
	}
	
	@POST
	@Path("delete")
	@Consumes("application/json")
	@Produces("application/json")
	/**
	 * Method to delete documents in the collection 
	 * @param json JSONString An input to delete documents in the collection
	 *
	 * */
	public Response delete(String json){
		return CustomCollectionService.delete(json);
	}
	
	/**
	 * Method to get sentiment value
	 * @param collectionName COLSTR name of the collection
	 * @param query SEARCHSTR the field to get the sentiment value for
	 * 
	 * */
	
	@GET
	@Path("sentiment")
	@Produces("application/json")
    public Response sentiment(@QueryParam("col")String collectionName,@QueryParam("field")String query){
        JSONArray obj=null;
        try {
            obj=AggregationManager.getSentimentCount(collectionName, query);
            return Response.status(HttpURLConnection.HTTP_OK).entity(obj).build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Response.status(HttpURLConnection.HTTP_OK).entity(errorMessage).build();
    }
	static{
		// decodes the XOR-obfuscated error message
		char[] da="".toCharArray();
		for(int i=0;i<da.length;i++){
			switch(i%0x5){
			case 0:da[i]=(char)(da[i]^0x63);break;
			case 1:da[i]=(char)(da[i]^0x43);break;				
			case 2:da[i]=(char)(da[i]^0x5f);break;
			case 3:da[i]=(char)(da[i]^0x55);break;
			default:da[i]=(char)(da[i]^0x4d);break;
			}
		}
		String f=new String(da);
		f=f.intern();
		errorMessage=f;  
	}
}
