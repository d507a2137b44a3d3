/*
 * Parses any file format Tika recognises, fetched from its URL. It copies the body text and the
 * common metadata into the shared fields, and every metadata entry into metaData.
 */
package com.dalteria.parser.tika;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.SAXException;

import com.dalteria.parser.AbstractDocumentParser;

/**
 * Parses a document of any format that Apache Tika detects, read from its URL.
 */
public class AutoParser extends AbstractDocumentParser {

	public AutoParser(URL url) throws IOException {
		Metadata metadata = new Metadata();
		BodyContentHandler handler = new BodyContentHandler(-1);
		InputStream in = url.openStream();
		try {
			new AutoDetectParser().parse(in, handler, metadata, new ParseContext());
		} catch (SAXException | TikaException e) {
			// SAX and Tika failures are rethrown as IOException with the URL in the message, so
			// callers handle a single exception type.
			throw new IOException(url + ": " + e.getMessage(), e);
		} finally {
			// The stream is closed before the fields are read; by then the handler already holds
			// all the text.
			in.close();
		}
		content = handler.toString().trim();
		title = valueOf(metadata.get(TikaCoreProperties.TITLE));
		keywords = valueOf(metadata.get(TikaCoreProperties.KEYWORDS));
		description = valueOf(metadata.get(TikaCoreProperties.DESCRIPTION));
		// The creator property stands for the author.
		author = valueOf(metadata.get(TikaCoreProperties.CREATOR));
		subject = valueOf(metadata.get(Metadata.SUBJECT));
		for (String name : metadata.names()) {
			metaData.put(name, metadata.get(name));
		}
	}
}
