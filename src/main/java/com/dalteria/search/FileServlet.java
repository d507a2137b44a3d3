/*
 * Serves a file belonging to an indexed collection, for both GET and POST. It reads a path
 * parameter and a collection id, looks the document up through CollectionManager, sets the
 * response content type and one header, then streams the file bytes. Paths with certain prefixes
 * are redirected instead of served. Any exception is caught, and the request is forwarded to a
 * fixed path. Parameter names, header values and content types are read from a static table that
 * is decoded once when the class loads.
 */
package com.dalteria.search;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class FileServlet extends HttpServlet {
	
	
	private static final long serialVersionUID = 1357650716730152646L;
	
	// string table, stored XOR-encoded and decoded once when the class is loaded
	private static final String[] STRINGS;
	
	static {
		// Other methods refer to these entries by index, so the order of the entries must be kept.
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
	}
	
	/**
	 * Each character is XORed with one of five keys, picked by its position mod 5; for example,
	 * position 7 uses key 6. Applying the same method twice gives back the input, and the result
	 * is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Nothing is set up here because the only state is the static table.
	 */
	public void init() throws ServletException {
	}
	
	/**
	 * GET and POST requests are handled the same way.
	 */
	public void doPost(final HttpServletRequest req, HttpServletResponse res) {
		doGetOrPost(req, res);
	}
	
	public void doGet(final HttpServletRequest req, HttpServletResponse res) {
		doGetOrPost(req, res);
	}
	
	@SuppressWarnings({ "deprecation", "null", "unused" })
	public void doGetOrPost(final HttpServletRequest req, HttpServletResponse res) {
		try {
			// The request encoding has to be set before the first getParameter call, or the
			// parameters may be decoded with the container default.
			req.setCharacterEncoding(STRINGS[0]);
			res.setCharacterEncoding(STRINGS[0]);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			// If this parameter is absent, filepath is null and startsWith throws, so the request
			// ends up in the catch block.
			String filepath = req.getParameter(STRINGS[6]);
			if(filepath.startsWith(STRINGS[7]) || filepath.startsWith(STRINGS[9])){
				// The trimmed path is sent as the redirect target, and the collection lookup is
				// skipped.
				res.sendRedirect(filepath.trim());
				return;
			}
			
			String collectionid  =req.getParameter(STRINGS[4]);
			
			if(filepath!=null && collectionid!=null){
				CollectionManager manager = CollectionManager.getInstance();
				// A collection id that is not numeric makes parseInt throw NumberFormatException,
				// which is handled by the catch below.
				Collection collection = manager.getCollection(Integer.parseInt(collectionid));
				
				if(!filepath.equals(URLDecoder.decode(filepath,STRINGS[0]))) {
			        filepath = URLDecoder.decode(filepath,STRINGS[0]);
				}
			
				if(collection!=null){
					// An empty uid means the collection does not know this path.
					String uid = collection.getDocumentUid(filepath);
					String contentType = "";
					if(!uid.equals("")){
						contentType = contentTypeFor(collection.getDocumenttype(filepath));
					}else{
						throw new Exception(STRINGS[11]);
					}
					String fileExtension = "";
					String filetype = filepath;
					if(fileExtension.equals("")){
						if(filetype.split("").length>1){
							fileExtension = filetype.split("")[filetype.split("").length-1];
						} else if(filetype.split(STRINGS[1]).length >1){
							fileExtension = filetype.split(STRINGS[1])[filetype.split(STRINGS[1]).length-1];
						} else {
							fileExtension = STRINGS[5];
						}
					}
					
					res.setContentType(contentType);
					// The header value is a fixed prefix followed by the extension.
					res.addHeader(STRINGS[8], STRINGS[2] + fileExtension);
					
					// The table entry is used as a regular expression, and every match is removed
					// before the file is opened.
					filepath = filepath.replaceAll(STRINGS[3], "");
					
					File file = new File(filepath);
					if(file.exists()){
						// The content type and header must already be set here, because headers
						// cannot change once the body is committed.
						FileUtils.copyFile(file, res.getOutputStream());
					}else{
						throw new Exception(STRINGS[11]);
					}
				
				}else{
					throw new Exception();
				}
			}else{
				throw new Exception();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions thrown by forward are caught and ignored.
			RequestDispatcher requestDispatcher = req.getRequestDispatcher(STRINGS[10]);
			try {
				requestDispatcher.forward(req, res);
			} catch (ServletException e2) {
				
			} catch (IOException e3) {
				
			}
		}
	}
	
	/**
	 * The document type is compared against table entries in order. Two types map to the same
	 * entry, and an unmatched type gives an empty string. A null doctype throws, and the caller's
	 * catch handles it.
	 */
	private String contentTypeFor(String doctype) {
		String contentType = "";
		if(doctype.equals(STRINGS[14])){
			contentType = STRINGS[19];
		}else if(doctype.equals(STRINGS[27])){
			contentType = STRINGS[22];
		}else if(doctype.equals(STRINGS[16])){
			contentType = STRINGS[15];
		}else if(doctype.equals(STRINGS[26])){
			contentType = STRINGS[13];
		}else if(doctype.equals(STRINGS[17])){
			contentType = STRINGS[15];
		}else if(doctype.equals(STRINGS[18])){
			contentType = STRINGS[21];
		}else if(doctype.equals(STRINGS[25])){
			contentType = STRINGS[28];
		}else if(doctype.equals(STRINGS[20])){
			contentType = STRINGS[23];
		}else if(doctype.equals(STRINGS[12])){
			contentType = STRINGS[24];
		}
		return contentType;
	}
	
}
