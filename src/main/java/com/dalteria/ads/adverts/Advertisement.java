/*
 * Holds the settings of one advertisement as plain mutable properties, which SBApiManager reads to
 * build the search document it indexes. The type, status and keywords-field-type fields take the
 * string constants declared here. Keywords and description are cut to 255 characters when set,
 * while every other setter stores its value as given. useDates starts true, so a new advertisement
 * is matched by expiry removal unless that is switched off.
 */
package com.dalteria.ads.adverts;

/**
 * Represents an advertisement
 */
public class Advertisement {
	
    public static final String AD_TYPE_TEXT = "TEXT";

    public static final String AD_TYPE_GRAPHIC = "GRAPHIC";

    public static final String AD_CATEGORY_ACTIVE = "active";

    public static final String AD_CATEGORY_INACTIVE = "inactive";

    public static final String KEYWORDS_FIELD_TYPE_STRING = "STRING";

    public static final String KEYWORDS_FIELD_TYPE_URL = "URL";

    /**
     * indexAdvertisement writes this as a document field and also uses it, as text, as the
     * document id in the collection.
     */
    private long uid;

    private String title;

    /**
     * Must be non-null before indexing, because indexAdvertisement calls equals on it; only one
     * type value makes indexAdvertisement write imageUrl.
     */
    private String type;

    private String status;

    private String url;

    /**
     * Must be set before indexing, because indexAdvertisement calls equals on it to choose between
     * the keywords stored here and keywords fetched from keywordsUrl.
     */
    private String keywordsFieldType;

    private String keywords;

    private String keywordsUrl;

    private boolean useDates = true;

    /**
     * Passed straight to a Joda DateTime, so it is read as milliseconds since the epoch, as is
     * expiryDate.
     */
    private long startDate;

    private long expiryDate;

    private int expiryCount;

    /**
     * Written to the index as a one-character string.
     */
    private char priority;

    private String description;

    private String imageUrl;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKeywordsFieldType() {
        return keywordsFieldType;
    }

    public void setKeywordsFieldType(String keywordsFieldType) {
        this.keywordsFieldType = keywordsFieldType;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        // Keeps only the first 255 characters, so a 300-character value is stored as its
        // characters 0 to 254; null and shorter values are stored as given.
        if(keywords != null && keywords.length() > 255)
            this.keywords = keywords.substring(0,255);
        else
            this.keywords = keywords;
    }

    public String getKeywordsUrl() {
        return keywordsUrl;
    }

    public void setKeywordsUrl(String keywordsUrl) {
        this.keywordsUrl = keywordsUrl;
    }

    public boolean isUseDates() {
        return useDates;
    }

    public void setUseDates(boolean useDates) {
        this.useDates = useDates;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getExpiryCount() {
        return expiryCount;
    }

    public void setExpiryCount(int expiryCount) {
        this.expiryCount = expiryCount;
    }

    public char getPriority() {
        return priority;
    }

    public void setPriority(char priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
    	// Applies the same 255-character cut as setKeywords, and null is stored as null.
    	if(description != null && description.length() > 255)
    		this.description = description.substring(0,255);
        else
        	this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public static int flag = 0;

}
