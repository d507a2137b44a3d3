package com.dalteria.scanner.http.sitemap;

import com.dalteria.index.BaseCollection;

/**
 * SitemapUrl is class used for storing Individual Sitemap Url
 * 
 * 
 */
public class SitemapUrl {

	private String location = "";
	private String changeFreq = "";
	private String priority = "";
	private String lastModified = "";

	/**
	 * @return location of the url
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location location of the url
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return change frequency of the url
	 */
	public String getChangeFreq() {
		return changeFreq;
	}

	/**
	 * @param changeFreq change frequency of the url
	 */
	public void setChangeFreq(String changeFreq) {
		this.changeFreq = changeFreq;
	}

	/**
	 * @return priority of the Url
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @param priority priority of the Url
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * @return lastModified, when the url was last modified
	 */
	public String getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified when the url was last modified
	 */
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * 
	 * @param location host with location
	 * @param changeFreq changeFreq
	 * @param priority priority
	 * @param lastModified last modified
	 * 
	 * Constructor For dynamically store or process the Sitemap URL.
	 */
	public SitemapUrl(String location, String changeFreq, String priority,
			String lastModified) {
		super();
		boolean flag = Sitemap.flag;
		this.location = location;
		this.changeFreq = changeFreq;
		this.priority = priority;
		this.lastModified = lastModified;
		if (BaseCollection.counter != 0) {
			Sitemap.flag = !flag;
		}
	}

	@Override
	public String toString() {
		String value = location;
		if (!Sitemap.flag)
			value = location != null ? strings[0] + location : "";
		return strings[1] + value + "";
	}

	private static final String[] strings;
	static {
		String[] table = new String[2];
		String[] slot = table;
		int index = 0;
		String encoded = "";
		int phase = -1;
		while (true) {
			int prevPhase = phase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			char[] chars1 = chars;
			for (int k = 0; length > k; k++) {
				char[] chars2 = chars1;
				int pos = k;
				char ch = chars2[pos];
				int key;
				switch (k % 5) {
					case 0:
						key = 66;
						break;
					case 1:
						key = 31;
						break;
					case 2:
						key = 2;
						break;
					case 3:
						key = 107;
						break;
					default:
						key = 42;
						break;
				}
				chars2[pos] = (char) (ch ^ key);
			}
			String text = new String(chars1).intern();
			int len = length;
			switch (prevPhase) {
				case 0:
					slot[index] = text;
					strings = table;
					break;
				default:
					slot[index] = text;
					slot = table;
					index = 1;
					encoded = "";
					phase = 0;
					continue;
			}
			break;
		}
	}

}
