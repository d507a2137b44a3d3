package com.dalteria.admin.view;

import java.util.Date;

/**
 * CollectionView object holds the collection information shown on the admin pages.
 *
 */
public class CollectionView implements Comparable{
	private int collectionID;
	private String collectionName;
	private int documents;
	private Date lastUpdate;
	private int status;
	private int queries;
	private int collectionType;
	private int indexType;
	private String language;
	/**
	 * true if set for sentiment analysis else false
	 */
	private boolean sentiment;
	/**
	 * true if set for training else false
	 */	
	private boolean train;
	/**
	 * true if data is trained else false
	 */	
	private boolean trained;
	/**
	 * true if images have to go through OCR.
	 */
	private boolean ocr;
	
	/**
	 * @return the ocr
	 */
	public boolean isOcr() {
		return ocr;
	}

	/**
	 * @param ocr the ocr to set
	 */
	public void setOcr(boolean ocr) {
		this.ocr = ocr;
	}
	
	/**
	 * @return the trained
	 */
	public boolean isTrained() {
		return trained;
	}

	/**
	 * @param trained the trained to set
	 */
	public void setTrained(boolean trained) {
		this.trained = trained;
	}
	
	/**
	 * @return the train
	 */
	public boolean isTrain() {
		return train;
	}

	/**
	 * @param train the train to set
	 */
	public void setTrain(boolean train) {
		this.train = train;
	}
	
	/**
	 * @return the sentiment
	 */
	public boolean isSentiment() {
		return sentiment;
	}

	/**
	 * @param sentiment the sentiment to set
	 */
	public void setSentiment(boolean sentiment) {
		this.sentiment = sentiment;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the collectionID
	 */
	public int getCollectionID() {
		return collectionID;
	}

	/**
	 * @param collectionID the collectionID to set
	 */
	public void setCollectionID(int collectionID) {
		this.collectionID = collectionID;
	}

	/**
	 * @return the collectionName
	 */
	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * @param collectionName the collectionName to set
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * @return the documents
	 */
	public int getDocuments() {
		return documents;
	}

	/**
	 * @param documents the documents to set
	 */
	public void setDocuments(int documents) {
		this.documents = documents;
	}

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @param lastUpdate the lastUpdate to set
	 */
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the collectionType
	 */
	public int getCollectionType() {
		return collectionType;
	}

	/**
	 * @param collectionType the collectionType to set
	 */
	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	/**
	 * @return the indexType
	 */
	public int getIndexType() {
		return indexType;
	}

	/**
	 * @param indexType the indexType to set
	 */
	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}

	/**
	 * @return the queries
	 */
	public int getQueries() {
		return queries;
	}

	/**
	 * @param queries the queries to set
	 */
	public void setQueries(int queries) {
		this.queries = queries;
	}

	@Override
	public int compareTo(Object o) {		
		CollectionView comp = (CollectionView) o;
		return this.collectionName.compareTo(comp.getCollectionName());
	}
}
