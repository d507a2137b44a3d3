/*
 * Extracts text, title, meta tags, robots directives and the canonical link from an HTML string
 * that is already decoded. Tika reads the body and metadata; regular expressions find the
 * canonical link and the declared charset. The two-argument constructor only stores the page for
 * parseCharset, which FileSystemIndexer calls before it decodes the page properly.
 */
package com.dalteria.parser.html;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.detect.NonDetectingEncodingDetector;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.html.HtmlParser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.SAXException;

import com.dalteria.parser.AbstractDocumentParser;

/**
 * Parses an HTML page with Tika's HTML parser: its text, title, meta tags, canonical
 * link and robots directives.
 */
public class HTMLDocumentParser2 extends AbstractDocumentParser {

	/**
	 * Matches both <meta charset="utf-8"> and a content value such as "text/html;
	 * charset=ISO-8859-1". It captures the name up to the first quote, space or other character
	 * outside the class.
	 */
	private static final Pattern CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CANONICAL = Pattern.compile("<link[^>]*rel\\s*=\\s*[\"']?canonical[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	private final String page;

	/** Reads the page only far enough to tell its charset. */
	public HTMLDocumentParser2(String content, String charset) {
		this.page = content;
	}

	public HTMLDocumentParser2(String content, String charset, String url) throws IOException {
		this.page = content;
		Metadata metadata = new Metadata();
		// A limit of -1 lets the handler take text of any length instead of stopping at its
		// default cap.
		BodyContentHandler handler = new BodyContentHandler(-1);
		try {
			// the page is already decoded: Tika reads its UTF-8 bytes as such, whatever charset the page declares
			new HtmlParser(new NonDetectingEncodingDetector(StandardCharsets.UTF_8)).parse(
					new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), handler, metadata,
					new ParseContext());
		} catch (SAXException | TikaException e) {
			throw new IOException(url + ": " + e.getMessage(), e);
		}
		this.content = handler.toString().trim();
		title = valueOf(metadata.get(TikaCoreProperties.TITLE));
		keywords = valueOf(metadata.get("keywords"));
		description = valueOf(metadata.get("description"));
		author = valueOf(metadata.get("author"));
		// A robots value such as "NOINDEX, Follow" becomes noindex and follow; blank pieces are
		// dropped.
		for (String directive : valueOf(metadata.get("robots")).split(",")) {
			if (!directive.trim().equals("")) {
				robots.add(directive.trim().toLowerCase());
			}
		}
		Matcher link = CANONICAL.matcher(content);
		if (link.find()) {
			Matcher href = HREF.matcher(link.group());
			// Only the first canonical link counts. Its href is kept as written, so a relative
			// /a/b stays relative.
			canonical = href.find() ? href.group(1) : "";
		}
		for (String name : metadata.names()) {
			// Metadata.get returns the first value when a name has several.
			metaData.put(name, metadata.get(name));
		}
	}

	/** @return the charset the page's meta tags declare, or "" */
	public String parseCharset() {
		Matcher m = CHARSET.matcher(page);
		return m.find() ? m.group(1) : "";
	}
}
