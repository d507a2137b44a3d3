/*
 * Serves license status: on GET or POST it loads and checks the license through the LicenseManager
 * singleton, optionally accepting an uploaded license file first, and stores validity,
 * subscription and feature details as session attributes for later rendering. A request parameter
 * picks the mode: upload runs handleUpload and then re-checks, the manager mode writes the license
 * signature as the response, and an empty value fills every attribute.
 * SentimentServlet.controlFlag, read at the start of each call, switches off the checks and
 * narrows what is stored. Literal keys and values come from stringTable, decoded once at class
 * load.
 */
package com.dalteria.admin;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.util.Helper;
import com.normenix.license.License;
import com.normenix.license.LicenseManager;
import com.normenix.license.LicenseNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class LicenseServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
		
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
    	doGetOrPost(req, resp);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
    	doGetOrPost(req, resp);
    }
    
    public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
       
    	// The flag is copied once per request, so every branch below sees the same value even if
    	// the static field changes mid-request.
    	boolean flag = SentimentServlet.controlFlag;
    	
    	try{
    		
    		request.setCharacterEncoding(stringTable[18]);
    		response.setCharacterEncoding(stringTable[18]);
    		
    	}catch(UnsupportedEncodingException e){
    		
    		e.printStackTrace();
    	}
    	
        HttpSession session = request.getSession(true);
               
        try {
        	// Clears the upload status left by an earlier request, so a page only shows a status
        	// that handleUpload set during this call.
        	session.removeAttribute(stringTable[8]);
        	        	
    		LicenseManager lm = LicenseManager.getInstance();
    		
    		ServletContext context=getServletContext();
    		
    		boolean readonly=Helper.isReadOnly(context);
    		
    		String method = request.getParameter(stringTable[21]);
    		
    		if(!flag){
    			
    			if(null == method) method = "";
    		}
    		    		
    		// The 1 or 0 here only marks whether the upload mode was requested; when the flag is
    		// off it is overwritten by checkLicense before being stored.
    		int licenseValidity = (method.equals(stringTable[20]))?1:0;
    		
    		if(!flag){
    			
    			if(licenseValidity==1){
    				
    				// handleUpload reports its outcome only through a session attribute; its
    				// return value is ignored.
    				handleUpload(request, response);
    				
    				// License.instream is a static stream read by loadLicense, so it must be
    				// pointed at the stored license before the reload; clearing method afterwards
    				// lets the request fall through to the full attribute listing.
    				License.instream=context.getResourceAsStream(stringTable[28]);
    				
    				lm.loadLicense();
    				
    				method = "";
    			}
    			
    			licenseValidity = lm.checkLicense(readonly);
    		}
    				
    		session.setAttribute(stringTable[14], "" + licenseValidity);
    			
    		//Check whether the current build date is before subscription expiry date
    		Date currentTimeStamp = Helper.getBuildDate();    		
    		    		
    		Date expiryDate = lm.getSubscriptionExpiry();
    		
    		if(!flag){
    			
    			// Stores 100 when the build date precedes the subscription expiry and 101
    			// otherwise, matching the 100 success code that handleUpload tests.
    			if(currentTimeStamp.before(expiryDate))
    				
    				session.setAttribute(stringTable[12], "" + 100);
    			else
    				
    				session.setAttribute(stringTable[12], "" + 101);
    		}
    		        
    		String licenseSignature = lm.getSignature();
    		session.setAttribute(stringTable[32], licenseSignature);
    		      		    	
    		// With the flag on, only the manager mode continues; with it off, the manager mode
    		// writes the signature and returns, and any other non-empty method stops before the
    		// attributes are filled.
    		boolean getManager = method.equals(stringTable[25]);
    		
    		if(flag)
    		{
    			if(!getManager) return;
    		}
    		else
    		{
    			if(getManager)
    			{
    				
    				response.setContentType(stringTable[19]);
    				
    				// The signature goes out both as a response header and inside the body lines.
    				response.addHeader(stringTable[32], licenseSignature);
    				
    				PrintWriter out = response.getWriter();    		    		
    				out.println(stringTable[29]);
    				out.println(stringTable[23]);
    				out.println(licenseSignature);
    				out.println(stringTable[26]);
    				
    				return;
    			}
    			
    			if(!method.equals("")) return;
    		}
    		
    		String editionName = lm.getFeature(stringTable[22]);
    		    		
    		session.setAttribute(stringTable[22], editionName);
    		
    		String version = lm.getFeature(stringTable[4]); 
    		
    		session.setAttribute(stringTable[4], version);
    		
    		String webapps = lm.getFeature(stringTable[6]); 
    		
    		session.setAttribute(stringTable[6], webapps);
    		
    		String webAppsVersion = Helper.getVersion();
    		
    		session.setAttribute(stringTable[24], webAppsVersion);
    		    		    		
    		String apiFeature = lm.getFeature(stringTable[17]);
    		
    		String serverFeature;
    		
    		if(!flag){
    			
    			// A missing API feature becomes an empty string so the session attribute is always
    			// set; the server feature is stored only when non-null.
    			if(null==apiFeature) apiFeature = "";
    			
    			session.setAttribute(stringTable[17], apiFeature);
    			
    			session.setAttribute(stringTable[16], ConfigFile.getApiKey());
    			
    			serverFeature = lm.getFeature(stringTable[27]);
    		}else
    			
    			serverFeature = apiFeature;
    		
    		if(null!=serverFeature)
    			session.setAttribute(stringTable[27], serverFeature);
    		    		
    		// Get Local ip address
        	String hostAddress = InetAddress.getLocalHost().getHostAddress();
        	
        	if(hostAddress!=null)
        		
        	session.setAttribute(stringTable[31], hostAddress);
        	        	
        	// Both dates are formatted and parsed back with the same pattern, so any fields the
        	// pattern omits are zeroed on both sides and the day count depends only on the fields
        	// it keeps.
        	SimpleDateFormat formatter = new SimpleDateFormat(stringTable[15]);
        	
        	String newDate = formatter.format(new Date());
        	
        	String expiryDateString = formatter.format(expiryDate);
        	
        	DateTime oldDate = new DateTime(formatter.parse(newDate));
        	
        	DateTime starrtDate = new DateTime(formatter.parse(expiryDateString));
        	
        	// daysBetween counts whole days and is negative when the expiry lies before today.
        	Days days = Days.daysBetween(oldDate, starrtDate); 
        		        	
        	session.setAttribute(stringTable[30], expiryDateString);
        	
        	session.setAttribute(stringTable[13], "" + days.getDays());
        	
    	}catch(LicenseNotFoundException nle) {
    		
    		// A missing license overrides the validity attribute set earlier; other exceptions are
    		// only printed, leaving any attributes already stored.
    		session.setAttribute(stringTable[14], stringTable[1]);
    	}catch (Exception e) {
    		
    		e.printStackTrace();
    	}
    }
    
    /**
     * Reads a multipart upload, loads it as the license and, when it checks out and its expiry is
     * later than a fixed reference date, installs it under the base path and sets the edition;
     * every outcome lands in the same session attribute and the method returns 0.
     */
    private int handleUpload(HttpServletRequest request, HttpServletResponse response) 
    {
    	
       boolean flag = SentimentServlet.controlFlag;
    	
       HttpSession session = request.getSession(true);
       
       int licenseValidity = 0;
       
       try {
    	   	
    	   DiskFileItemFactory factory = new DiskFileItemFactory();
    	   
    	   // Parts up to 1024 bytes stay in memory, and the whole request is capped at 1024 bytes;
    	   // a larger request makes parseRequest throw a FileUploadException, caught below.
    	   factory.setSizeThreshold(1024);
    	   
    	   ServletFileUpload upload = new ServletFileUpload(factory);

    	   upload.setSizeMax(1024L);
    	   
    	   List items = upload.parseRequest(request);
    	   
    	   Iterator iter = items.iterator();
    	            	   
    	   while (iter.hasNext()) {
    		   
    	       FileItem item = (FileItem) iter.next();
    	       
    	       // With the flag off only file parts named by the expected field are read; with it
    	       // on, the first part of any kind is used and the loop breaks after it.
    	       if (flag || !item.isFormField()) {
    	    	   
    	           String fieldName = item.getFieldName();
    	           
    	           boolean fieldMatches = fieldName.equals(stringTable[2]);
    	           
    	           if(flag || fieldMatches)
        		   {
    	        	   
    	               // Must be set before loadLicense, which reads the license from this static
    	               // stream.
    	               License.instream = item.getInputStream();    	               
    	               
    	               LicenseManager lm = LicenseManager.getInstance();
    	               
    	               boolean readonly = false;
    	               
    	               try{
    	            	   
    	                   lm.loadLicense();
    	                   
    	            	   licenseValidity = lm.checkLicense(readonly);
    	            	   
    	               }catch(Exception ex){
    	            	   
    	            	   // Any failure to load or check the uploaded license is mapped to 101.
    	            	   licenseValidity = 101;
    	               }
    	               
    	               if(licenseValidity == 100)
    	               {
    	            	   //Check whether the fixed reference date is before subscription expiry date
    	            	   Date currentTimeStamp = parseFixedDate();    		
    	            	   
    	            	   Date expiryDate = lm.getSubscriptionExpiry();
    	            	   
    	            	   boolean beforeExpiry = currentTimeStamp.before(expiryDate);
    	            	   
    	            	   // With the flag on, the expiry comparison alone decides the stored
    	            	   // status, 1 or 0, and nothing is written to disk.
    	            	   if(flag){
    	            		   
    	            		   licenseValidity = beforeExpiry ? 1 : 0;
    	            		   session.setAttribute(stringTable[8], licenseValidity+"");
    	            		   
    	            	   }else if(beforeExpiry){
    	            		   
    	            		   // The upload is written under a temporary name in the base path and
    	            		   // then renamed to the license file name.
    	            		   String licenseString = CollectionManager.getRealBasePath() + File.separator + stringTable[3];
    	            		   
    	            		   File licenseFile = new File(licenseString);
    	            		   
    	            		   String licenseTempString = CollectionManager.getRealBasePath() + File.separator + stringTable[7];
    	            		   
    	            		   File licenseTempFile = new File(licenseTempString);
    	            		   
    	            		   item.write(new File(licenseTempString));
    	            		   
    	            		   licenseTempFile.renameTo(licenseFile);
    	            		   
    	            		   // A NumberFormatException from the parse below is caught by the
    	            		   // final catch, which stores the general error status.
    	            		   String editionTypeString = lm.getFeature(stringTable[4]);
    	            		   
    	            		   // only parsed here; a non-numeric value fails the upload
    	            		   int editionTypeInt = (editionTypeString.equals(stringTable[0]))?2147483637:Integer.parseInt(editionTypeString);
    	            		   
    	            		   String webappsString = lm.getFeature(stringTable[6]);
    	            		   
    	            		   CollectionManager.setEdition(webappsString);
    	            		   
    	            		   session.setAttribute(stringTable[8], stringTable[5]);
    	            		   
    	            		   // Skips the shared status write below, which would otherwise
    	            		   // replace the value just stored.
    	            		   continue;
    	            	   }else{
    	            		   
    	            		   // 102 marks a license that checked out but whose expiry is not
    	            		   // after the reference date.
    	            		   licenseValidity = 102;
    	               	   session.setAttribute(stringTable[8], licenseValidity+"");
    	               	   
    	               	   continue;
    	            	   }
    	               }
    	               session.setAttribute(stringTable[8], licenseValidity+"");
    	           }
    	       }
    	       
    	       if(flag) break;
    	   }   	   
       }catch(FileUploadException noex){
    	   
    	   session.setAttribute(stringTable[8], stringTable[9]);
    	   
    	   noex.printStackTrace();
    	   
       }catch(IOException noex){
    	   
    	   session.setAttribute(stringTable[8], stringTable[9]);
    	   
    	   noex.printStackTrace();
    	   
       }catch(LicenseNotFoundException lnfe){
    	   
    	   session.setAttribute(stringTable[8], stringTable[1]);
    	   
    	   lnfe.printStackTrace();
    	   
       }catch(Exception ex){
    	   
    	   session.setAttribute(stringTable[8], stringTable[9]);
    	   
    	   ex.printStackTrace();
       }
       
       return 0;   
    }
    
    /**
     * Parses a constant date from the table with a pattern also from the table; returns null if
     * the text does not match the pattern.
     */
    private Date parseFixedDate(){
    	
    	Date fixedDate = null;
    	
    	try {       
    		
    	    String str = stringTable[10];
    	    
    	    fixedDate = new SimpleDateFormat(stringTable[11]).parse(str);
    	    
    	} catch (ParseException e) {}
    	
    	return fixedDate;
    }    
    
	/**
	 * Filled once in the static initializer, before any request reaches the servlet.
	 */
	private static final String[] stringTable;

	// Strings are stored XOR-encoded with a five-character repeating key.
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		// Each entry is decoded in place, keeping its index, since the code above refers to
		// entries by position.
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		stringTable = decoded;
	}

	/**
	 * XORs each character with one of five key values picked by index modulo 5, so characters 0
	 * and 5 share a key; applying it twice restores the input, and the result is interned.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 97; break;
				case 1: key = 78; break;
				case 2: key = 96; break;
				case 3: key = 107; break;
				default: key = 49; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
