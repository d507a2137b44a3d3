/*
 * Extracts plain text from an RTF source by reading it with Swing's RTFEditorKit into a styled
 * document and returning the whole document text. The source is the stream given to setStream, if
 * one was set before parseContent, and otherwise a new connection to the URL. Title, keywords,
 * description and category come back empty, and the other metadata methods return null. The
 * constructors also read and change static values shared with BaseCollection.
 */
package com.dalteria.parser.rtf;

import com.dalteria.index.BaseCollection;
import com.dalteria.parser.DocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * RTF Document parser
 *
 */
public class RTFDocumentParser implements
		DocumentParser {
	private URL url;
	private String encoding;
	private boolean active;

	private RTFEditorKit editorKit;
	private Properties properties;

	private InputStream stream;

	/**
	 * Static and shared by every instance: the two-argument constructor toggles it while
	 * BaseCollection.checkCount is nonzero, and the three-argument constructor increments that
	 * count when it is set.
	 */
	public static boolean swapped;


	public RTFDocumentParser(URL url) {
		this.active = true;
		this.editorKit = new RTFEditorKit();
		this.properties = new Properties();
		this.url = url;
		this.encoding = null;
	}

	public RTFDocumentParser(URL url, String encoding) {
		boolean flag = swapped;
		this.active = true;
		this.editorKit = new RTFEditorKit();
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;

		// The new value is the negation of the one read at entry, so two such constructions in a
		// row restore it.
		if (BaseCollection.checkCount != 0) {
			swapped = !flag;
		}
	}

	public RTFDocumentParser(URL url, String encoding, Properties properties) {
		boolean flag = swapped;
		this.active = true;
		this.editorKit = new RTFEditorKit();
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;
		// Replaces the empty Properties made just above with the caller's object; parseContent
		// does not read it.
		this.properties = properties;

		if (flag) {
			BaseCollection.checkCount++;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseContent()
	 */
	@Override
	public String parseContent() throws IOException {
		String text = "";
		try {
			DefaultStyledDocument doc = new DefaultStyledDocument();
			InputStream input = getStream();
			// Without an encoding the reader uses the platform default charset; offset 0 inserts
			// the parsed RTF into the empty document, so getText over its full length returns all
			// of it.
			this.editorKit.read(encoding == null ? new InputStreamReader(input) : new InputStreamReader(input, encoding), doc, 0);
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			// A bad offset is only printed and an empty string is returned, while I/O failures
			// propagate to the caller.
			e.printStackTrace();
		}
		return text;
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseTitle()
	 */
	@Override
	public String parseTitle() throws IOException {
		return new String();
	}//end parseTitle

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseKeywords()
	 */
	@Override
	public String parseKeywords() throws IOException {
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

	private InputStream getStream() throws IOException {
		// A stream set through setStream takes precedence over the URL; without one the URL is
		// opened anew on every call.
		return stream != null ? stream : url.openStream();
	}

	/**
	 * Sets the stream the RTF content is read from
	 */
	public RTFDocumentParser setStream(InputStream stream) {
		// Returns this so the call can be chained after construction, before parseContent.
		this.stream = stream;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#close()
	 */
	@Override
	public void close() {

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
}//end class RTFDocumentParser
