/*
 * Holds thirteen string values, one per report column, each starting out as DEFAULT_DIRECTION and
 * read by ReportControl.getOrderValueByKey through the matching getter. Every field is public and
 * also has a setter, so callers may change a value either way.
 */
package com.dalteria.ads.stats;

public class ReportOrder {
	/**
	 * Not final, and read only when an instance's fields are initialised, so changing it affects
	 * only instances created afterwards.
	 */
	public static String DEFAULT_DIRECTION = "";

	public String title = DEFAULT_DIRECTION;
	public String keyword = DEFAULT_DIRECTION;
	public String ip = DEFAULT_DIRECTION;
	public String referrer = DEFAULT_DIRECTION;
	public String clicks = DEFAULT_DIRECTION;
	public String impressions = DEFAULT_DIRECTION;
	public String ctr = DEFAULT_DIRECTION;
	public String country = DEFAULT_DIRECTION;
	public String region = DEFAULT_DIRECTION;
	public String city = DEFAULT_DIRECTION;
	public String areaCode = DEFAULT_DIRECTION;
	public String metroCode = DEFAULT_DIRECTION;
	public String zipCode = DEFAULT_DIRECTION;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The setter is named setKeyword while the getter is getKeywords; both use the field keyword,
	 * which ReportControl reads through getKeywords.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeywords() {
		return keyword;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setClicks(String clicks) {
		this.clicks = clicks;
	}

	public String getClicks() {
		return clicks;
	}

	/**
	 * These accessors are named in upper case as CTR, and ReportControl calls getCTR under that
	 * exact name.
	 */
	public void setCTR(String ctr) {
		this.ctr = ctr;
	}

	public String getCTR() {
		return ctr;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setMetroCode(String metroCode) {
		this.metroCode = metroCode;
	}

	public String getMetroCode() {
		return metroCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getZipCode() {
		return zipCode;
	}
	
	/**
	 * The impressions accessors come last, although the field is declared between clicks and ctr.
	 */
	public void setImpressions(String impressions) {
		this.impressions = impressions;
	}

	public String getImpressions() {
		return impressions;
	}
}
