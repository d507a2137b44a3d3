/*
 * Gives document parsers a shared store. A subclass constructor parses the whole document and
 * fills the protected fields, and the parse methods only return them. Every field starts empty, so
 * a parser that finds no title or keywords returns an empty string and never null.
 */
package com.dalteria.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * A parser that reads its whole document at once into the fields below; the parsers
 * written on outside libraries share it.
 */
public abstract class AbstractDocumentParser implements DocumentParser {

	protected String content = "";
	protected String title = "";
	protected String keywords = "";
	protected String description = "";
	protected String author = "";
	protected String subject = "";
	protected String canonical = "";
	protected ArrayList<String> robots = new ArrayList<String>();
	protected HashMap<String, String> metaData = new HashMap<String, String>();
	protected Properties properties = new Properties();

	/**
	 * Turns a missing library value into an empty string and trims the rest, so " Title " becomes
	 * "Title".
	 */
	protected static String valueOf(String s) {
		return s == null ? "" : s.trim();
	}

	public String parseContent() {
		return content;
	}

	public String parseTitle() {
		return title;
	}

	public String parseKeywords() {
		return keywords;
	}

	public String parseDescription() {
		return description;
	}

	public String parseAuthor() {
		return author;
	}

	public String parseSubject() {
		return subject;
	}

	/**
	 * These parsers never fill categories, so each call returns a new empty list.
	 */
	public ArrayList parseCategory() {
		return new ArrayList();
	}

	public HashMap parseMetaData() {
		return metaData;
	}

	public String parseCanonicalTags() {
		return canonical;
	}

	public ArrayList<String> parseRobotMetaTags() {
		return robots;
	}

	public void setProperty(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Nothing stays open after construction, so by default closing does nothing.
	 */
	public void close() {
	}
}
