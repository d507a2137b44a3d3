/*
 * Extracts text and summary metadata from a binary Excel workbook through Apache POI. At
 * construction, readMetadata runs a POIFSReader over the document with a POIFSListener registered
 * for one named entry, and keeps that listener. parseTitle, parseKeywords and parseDescription
 * later return what that listener gathered. parseContent opens the workbook again, streams every
 * record of a second named entry through an ExcelListener and returns its collected text. Both
 * reads get their input from getStream, so a stream passed to setStream is used only by reads made
 * after it is set.
 */
package com.dalteria.parser.excel;

import com.dalteria.index.BaseCollection;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.POIFSListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelDocumentParser implements DocumentParser
{
    private URL url;
    private String charsetName;
    private boolean enabled= true;
    private POIFSListener listener=null;
    private Properties properties=new Properties();
    private InputStream stream;
    public static int instanceCount;
    
    /**
     * Two entry names, filled once by the static block. Index 0 names the entry parsed as workbook
     * records and index 1 names the entry the metadata listener is registered for.
     */
    private static final String[] strings;
    // Decodes the XOR-encoded string table.
    static {
        String[] strs = new String[2];
        String[] dest = strs;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            int cur = state;
            char[] chars = encoded.toCharArray();
            int len = chars.length;
            char[] buf = chars;
            for (int pos = 0; (len = len) > pos; pos++) {
                char[] buf2 = buf;
                int idx2 = pos;
                char ch = buf2[idx2];
                int key;
                // Each char is XORed with a key picked by its position mod 5, so the five keys
                // repeat every five chars.
                switch (pos % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 62;
                        break;
                }
                buf2[idx2] = (char)(ch ^ key);
            }
            String decoded = new String(buf).intern();
            int pos = len;
            // The loop runs twice. The first pass (state -1) stores into slot 0 and sets up the
            // next pass. The second pass (state 0) stores into slot 1, publishes the array and
            // leaves the loop.
            switch (cur) {
                case 0:
                    dest[index] = decoded;
                    strings = strs;
                    break;
                default:
                    dest[index] = decoded;
                    dest = strs;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }
	
	public ExcelDocumentParser(URL url) {
		super();
		this.url = url;
		this.charsetName = null;
		// The stream field is still null here, so this metadata read always opens the URL.
		readMetadata();
		
	}

	public ExcelDocumentParser(URL url, String charsetName) {
		super();
		this.url = url;
		this.charsetName = charsetName;
		readMetadata();
	}
	
	public ExcelDocumentParser(URL url, String charsetName, Properties properties) {
		super();
		this.url = url;
		this.charsetName = charsetName;
		this.properties=properties;
		readMetadata();
		// The static instanceCount grows only for parsers built with properties while
		// BaseCollection.flowCounter is non-zero.
		if(BaseCollection.flowCounter != 0)
		{
			instanceCount++;
		}
	}
	
	/**
	 * An IOException is printed and swallowed, so construction still completes. The listener is
	 * assigned before reading, so it is kept even when the read fails.
	 */
	private void readMetadata() {
	    try {
    		POIFSReader reader = new POIFSReader();
    		this.listener = new POIFSListener();
			reader.registerListener(listener, strings[1]);
			reader.read(getStream());
	    } catch (IOException e) {
		    e.printStackTrace();
	    }		
	}

	public String parseContent() throws IOException {
	    // instanceCount is read before parsing. flowCounter advances only if it was non-zero on
	    // entry and no exception was thrown before the return.
	    int i = instanceCount;
		ExcelListener listener = new ExcelListener();
		// Each call builds a new POIFSFileSystem from getStream; with no stream set, this opens
		// the URL again.
		InputStream in = new POIFSFileSystem(getStream()).createDocumentInputStream(strings[0]);
		HSSFRequest req = new HSSFRequest();
		req.addListenerForAllRecords(listener);
		HSSFEventFactory factory = new HSSFEventFactory();
		factory.processEvents(req, in);
		in.close();
		String content = listener.getText();
		if(i!=0){
		    BaseCollection.flowCounter++;
		}
		return content;
	}

	public String parseTitle() throws IOException {
		String title=this.listener.getTitle();
		// Bytes of the title in the platform default charset are decoded again as charsetName.
		// With no charset, or a null title, the listener's value is returned unchanged.
		return title == null || this.charsetName == null ? title : new String(title.getBytes(), this.charsetName);
		
	}

	public String parseCanonicalTags() {
	    return null;
	}

	public String parseKeywords() throws IOException {
		String keywords=this.listener.getKeywords();
		return keywords == null || this.charsetName == null ? keywords : new String(keywords.getBytes(), this.charsetName);
	}

	public HashMap parseMetaData() throws IOException {
		return null;
	}

	public ArrayList<String> parseRobotMetaTags() {
	    return null;
	}

	public ArrayList parseCategory() throws IOException {
	    // Returns an empty list, where the other unsupported fields return null.
	    return new ArrayList();
	}

	public String parseDescription() throws IOException {
		String description=this.listener.getDescription();
		return description == null || this.charsetName == null ? description : new String(description.getBytes(), this.charsetName);
	}

	public String parseSubject() throws IOException {
		return null;
	}

	public void setProperty(Properties prop) {
		
	}

	public String parseAuthor() throws IOException {
		return null;
	}

	private InputStream getStream() throws IOException {
		// With no stream set, every call opens a new stream from the URL.
		return stream != null ? stream : url.openStream();
	}

	/**
	 * Returns this for chaining, as in new ExcelDocumentParser(url).setStream(in). Metadata has
	 * already been read from the URL by then.
	 */
	public ExcelDocumentParser setStream(InputStream stream) {
		this.stream = stream;
		return this;
	}

	public void close() {
		
	}
	
}
