/*
 * Carries one email message through indexing: header fields, body, size, attachment data, source
 * file and folder, plus the collection, scanner settings and two loggers used to process it.
 * toString renders the fields as labeled text, taking every label from the STRINGS table that the
 * static initializer unmasks once when the class loads. When FSIndexerMessage.counter is nonzero,
 * each toString call also increments BaseCollection.checkCounter, so rendering changes shared
 * state.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.BaseCollection;
import com.dalteria.index.Collection;
import com.dalteria.index.SBLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class EmailIndexerMessage {
	private Collection collection;

	private String messageid, headers;
	private Date sentDate;
	private String from, to, cc, bcc, subject, body;
	private long size;
	private int attachments;
	private String file;
	private String folder;
	private ArrayList attFiles;
	private String content;

	/**
	 * Starts as an empty Properties; setScannerSettings replaces it by reference.
	 */
	private Properties scannerSettings = new Properties();

	private SBLogger iLogger = null;
	private SBLogger sLogger = null;

	public Properties getScannerSettings() {
		return scannerSettings;
	}

	public void setScannerSettings(Properties scannerSettings) {
		this.scannerSettings = scannerSettings;
	}

	public SBLogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(SBLogger iLogger) {
		this.iLogger = iLogger;
	}

	public SBLogger getsLogger() {
		return sLogger;
	}

	public void setsLogger(SBLogger sLogger) {
		this.sLogger = sLogger;
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getAttachments() {
		return attachments;
	}

	public void setAttachments(int attachments) {
		this.attachments = attachments;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setAttFiles(ArrayList attFiles) {
		this.attFiles = attFiles;
	}

	public ArrayList getAttFiles() {
		return attFiles;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// counter is read once before building, so the increment at the end depends on its value
		// at entry.
		int counter = FSIndexerMessage.counter;
		StringBuffer sb = new StringBuffer();
		sb.append(STRINGS[0]);
		sb.append("\n");
		// Output order: file, subject, a blank line, from, to, cc, bcc, sent date and size, then
		// STRINGS[3] on each side of the body. String concatenation prints null fields as "null".
		sb.append(STRINGS[1] + file);
		sb.append("\n");
		sb.append(STRINGS[7] + subject);
		sb.append("\n");
		sb.append("\n");
		sb.append(STRINGS[9] + from);
		sb.append("\n");
		sb.append(STRINGS[8] + to);
		sb.append("\n");
		sb.append(STRINGS[6] + cc);
		sb.append("\n");
		sb.append(STRINGS[10] + bcc);
		sb.append("\n");
		sb.append(STRINGS[2] + sentDate.toString());
		sb.append("\n");
		sb.append(STRINGS[5] + size);
		sb.append("\n");
		sb.append(STRINGS[3]);
		sb.append("\n");
		// No newline follows the body, so the closing STRINGS[3] continues its last line directly.
		sb.append(STRINGS[4] + body);
		sb.append(STRINGS[3]);
		sb.append("\n");
		String result = sb.toString();
		if (counter != 0) {
			BaseCollection.checkCounter++;
		}
		return result;
	}

	private static final String[] STRINGS;

	static {
		// The length of 11 must match the eleven assignments below. i starts at -1 and is
		// pre-incremented, so the assignments fill indexes 0 through 10 in order.
		String encoded[] = new String[11];
		int i = -1;
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		// each entry is XOR-masked with a repeating five-value key
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// The key depends only on the position modulo 5. For example, position 7 gives 7 %
				// 5 = 2 and key 32, and position 10 wraps back to key 29.
				switch (pos % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 5;
					break;
				}
				// XOR with the same key is its own inverse, so one loop both masks and unmasks.
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// Interning makes each result the canonical instance for equal text.
			encoded[index] = new String(chars).intern();
		}
		STRINGS = encoded;
	}
}
