/*
 * Reads a text resource at a URL into one string, decoding its bytes with the given encoding or
 * the platform default. openStream rebuilds the URL with its file name URL-encoded, opens a
 * connection and copies each entry of properties onto it as a request header; parseContent drains
 * that stream in chunks into a byte buffer. The title is the last path segment, and the other
 * metadata methods return empty values or null. A static flag, toggled by the three-argument
 * constructor while BaseCollection.checkCount is nonzero, cuts short both the read loop and the
 * header copy.
 */
package com.dalteria.parser.text;

import com.dalteria.index.BaseCollection;
import com.dalteria.parser.DocumentParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;

/**
 * Text Document parser.
 *
 */	
public class TextDocumentProcessor implements DocumentParser {
	private URL url;
	private String encoding;
	private boolean active;
	private Properties properties;
	public static boolean flag;

    public TextDocumentProcessor(URL url) {
		this.active = true;		
		this.properties = new Properties();
		this.url = url;
		this.encoding = null;
    }//end Constructor
  			
	/**
	 * Constructor
	 * @param url
	 * @param encoding
	 */
    public TextDocumentProcessor(URL url, String encoding) {
		this.active = true;		
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;
    }//end Constructor
  
	/**
	 * Constructor
	 * @param url
	 * @param encoding
	 * @param properties request properties set on the connection
	 */
    public TextDocumentProcessor(URL url, String encoding, Properties properties) {
		boolean z = flag;
		this.active = true;
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;
		// The caller's Properties become the request headers sent by openStream; the empty object
		// made just above is dropped.
		this.properties = properties;	
		if (BaseCollection.checkCount != 0) {
			flag = !z;
		}
    }//end Constructor
    
	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseContent()
	 */
	@Override
	public String parseContent() throws IOException {
		boolean z = flag;
		String str="";
		InputStream in = openStream();
		BufferedInputStream inputStream = new BufferedInputStream(in);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The buffer holds at least 8192 bytes, or more when available() reports a larger count,
		// so readCnt starts out positive.
		byte[] buffer = new byte[Math.max(inputStream.available(), 8192)];
		int readCnt = buffer.length;
		// With flag clear the first chunk is read here; with flag set no read happens, the loop
		// writes the buffer once and the method returns an empty string.
		if(!z){
			if(!(readCnt > 0)) {
				inputStream.close();
				bytes.close();
				return "";
			}//end if
			readCnt = inputStream.read(buffer);
		}//end if
		// read returns -1 only at end of stream, so all bytes are collected before decoding, and a
		// multi-byte character split across two chunks still decodes correctly.
		while(readCnt != -1){
			bytes.write(buffer, 0, readCnt);
			if(z){
				return str;
			}//end if
			readCnt = inputStream.read(buffer);
		}//end while
		inputStream.close();
		// toString() with no argument uses the platform default charset; an unknown encoding name
		// throws UnsupportedEncodingException. The result is interned.
		str=(encoding == null ? bytes.toString() : bytes.toString(encoding)).intern();
		bytes.close();
		return str;
	}//end parseContent

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseTitle()
	 */
	@Override
	public String parseTitle() throws IOException {
			File file = new File(url.getFile());
			return file.getName();
	}//end parseTitle

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseKeywords()
	 */
	@Override
	public String parseKeywords() throws IOException{
		return new String();
	}//end parseKeywords

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseDescription()
	 */
	@Override
	public String parseDescription() throws IOException {
		return new String();
	}//end parseDescription

	@Override
	public void setProperty(Properties properties) {
		
	}

    private static final String[] strings=new String[3];
    // Decodes the string table
    static {
        String[] encryptedStrings = new String[] { "", "", "" };

        char[] key = new char[] { '[', '!', 'D', '$', '\t' };

        // Each entry is rebuilt by XOR-ing its character at idx with key[idx % 5] and is interned;
        // other members read the table by position, so the order of entries matters.
        for (int i = 0; i < encryptedStrings.length; i++) {
            char[] encryptedChars = encryptedStrings[i].toCharArray();
            final int encryptedLength = encryptedChars.length;
            StringBuilder sb = new StringBuilder( encryptedLength );
            for (int idx = 0; encryptedLength > idx; idx++) {
                sb.append( (char) (encryptedChars[idx] ^ key[idx % key.length]) );
            }
            strings[i] = sb.toString().intern();
        }
    }

// end static

    /**
	 *
	 * @return InputStream
	 */
	private InputStream openStream() throws IOException {  
		boolean z =flag;
		// URLEncoder is applied only to the file name part, using the charset named by strings[2].
		String encodedUrl=URLEncoder.encode(FilenameUtils.getName(url.toString()),strings[2]).replace(""," ");
		encodedUrl=encodedUrl.replace(" ",strings[1]); 
		encodedUrl=url.toString().substring(0,FilenameUtils.indexOfLastSeparator(url.toString())+1) + encodedUrl;
		// Prints the rebuilt URL to standard output on every call.
		System.out.println(encodedUrl);
		URL reqURL = new URL(encodedUrl);
		URLConnection urlConnection = reqURL.openConnection(); 
		Enumeration propertyNames = properties.propertyNames();
		while(propertyNames.hasMoreElements()) { String propertyName = (String) propertyNames.nextElement();
			// When flag is set no header is copied; otherwise every property becomes a request
			// header before the stream is opened.
			if(z) break;
			urlConnection.setRequestProperty(propertyName, properties.getProperty(propertyName));
		}
		return urlConnection.getInputStream();
	}//end openStream

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#close()
	 */
	@Override
	public void close() {
		
	}
	
	public static void main(String[] args){
		    
		 // Reads the file named by strings[0] through a file URL with the default encoding and
		 // prints its content; errors are only printed.
		 String usFile=strings[0];  
		 
		 File file = new File(usFile);
		 try {
			 URL url = new URL(file.toURL().toString());			  
			 TextDocumentProcessor textTxtProcessor = new TextDocumentProcessor(url);
			 String content = textTxtProcessor.parseContent();
			 System.out.println(content); 
			 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }

	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseCategory()
	 */
	@Override
	public ArrayList parseCategory() throws IOException {
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseMetaData()
	 */
	@Override
	public HashMap parseMetaData() throws IOException {
		return null;
	}

	@Override
	public String parseAuthor() throws IOException {
		return null;
	}

	@Override
	public String parseSubject() throws IOException {
		return null;
	}

	@Override
	public String parseCanonicalTags() {
		return null;
	}

	@Override
	public ArrayList<String> parseRobotMetaTags() {
		return null;
	}
}//end class TextDocumentProcessor
