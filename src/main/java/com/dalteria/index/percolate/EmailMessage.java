/*
 * Carries the fields of one matched document and renders them as an HTML fragment for an alert
 * mail. The setters fill the fields first, then getemailmessage builds the markup.
 */
package com.dalteria.index.percolate;

import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * One matched document as it appears in an alert mail.
 */
public class EmailMessage {

	/**
	 * Every field starts empty, so an unset field renders as nothing rather than as the text null.
	 */
	private String uid = "";
	private String title = "";
	private String url = "";
	private String col = "";
	private String description = "";
	private String colname = "";

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	/**
	 * @param env the alert's details
	 * @return the document as an HTML mail fragment: its linked title, description and collection
	 */
	public String getemailmessage(HashMap<String, String> env) {
		// Each value is HTML-escaped, so a title such as a<b shows as plain text. An empty title
		// falls back to the uid as the link text.
		return "<a href=\"" + StringEscapeUtils.escapeHtml(url) + "\">" + StringEscapeUtils.escapeHtml(title.equals("") ? uid : title)
				+ "</a><br/>" + StringEscapeUtils.escapeHtml(description) + "<br/>" + StringEscapeUtils.escapeHtml(colname);
	}
}
