/*
 * Holds the details of one advertisement showing, and each object takes its id when it is
 * constructed.
 */
package com.dalteria.ads.stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One showing of an advertisement; each impression gets the next id.
 */
public class AdImpression {

	/**
	 * Seeded with the start-up time in milliseconds, so a later run starts numbering past the
	 * earlier run's start; incrementAndGet keeps ids unique across threads.
	 */
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	/**
	 * The first impression of a run gets the seed plus one.
	 */
	private final long id = lastId.incrementAndGet();
	private long adId;
	private String adTitle;
	private String keywords;
	private String ipAddress;
	private String referrer;
	private long impressionTime;

	public long getId() {
		return id;
	}

	public void setAdId(long adId) {
		this.adId = adId;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setImpressionTime(long impressionTime) {
		this.impressionTime = impressionTime;
	}
}
