/*
 * Defines what the indexers ask of a parser: the text and metadata of one document, a properties
 * hook, and close, which the indexers call in a finally block once they have read what they need.
 */
package com.dalteria.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads the text and the metadata of one document.
 */
public interface DocumentParser {

	String parseContent() throws IOException;

	String parseTitle() throws IOException;

	String parseKeywords() throws IOException;

	String parseDescription() throws IOException;

	String parseAuthor() throws IOException;

	String parseSubject() throws IOException;

	ArrayList parseCategory() throws IOException;

	HashMap parseMetaData() throws IOException;

	String parseCanonicalTags();

	ArrayList<String> parseRobotMetaTags();

	void setProperty(Properties properties);

	void close();
}
