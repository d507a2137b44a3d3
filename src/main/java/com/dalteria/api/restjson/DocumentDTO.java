/*
 * Holds one indexed document's fields for JSON transfer: collection name, location, url, uid,
 * size, dates, content type, categories, text fields and a free-form meta map, each with a plain
 * getter and setter. Jackson skips unknown properties on input and leaves out null fields on
 * output.
 */
package com.dalteria.api.restjson;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class DocumentDTO {

	private String colname;
	private String location;
	private String url;
	private String uid;
	/**
	 * As a primitive, size is never null, so the NON_NULL rule never drops it; an absent value is
	 * written as 0.
	 */
	private long size;
	private String alpha;
	/**
	 * Kept as a raw string; no date format is parsed or checked here.
	 */
	private String lastmodified;
	private String contenttype;
	/**
	 * The setter stores the caller's list reference as is, so later changes to that list show
	 * through this object.
	 */
	private List<String> categories;
	private String title;
	private String keywords;
	private String content;
	private String description;
	/**
	 * Raw Map, so Jackson binds whatever JSON object arrives without checking key or value types.
	 */
	private Map meta;
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getAlpha() {
		return alpha;
	}
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}
	public String getLastmodified() {
		return lastmodified;
	}
	public void setLastmodified(String lastmodified) {
		this.lastmodified = lastmodified;
	}
	public String getContenttype() {
		return contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
	public List<String> getCategories() {
		return categories;
	}
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
	public Map getMeta() {
		return meta;
	}
	public void setMeta(Map meta) {
		this.meta = meta;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
	
	
}
