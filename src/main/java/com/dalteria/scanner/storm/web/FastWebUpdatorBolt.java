/*
 * Status updater bolt that records each crawled URL's new status for one collection. store files
 * the URL in a Hazelcast distributed map named by a fixed prefix plus the collection id, keyed by
 * the URL's MD5 hex digest. It then passes the status, metadata and next fetch date to the URL
 * store, which queues an index request.
 */
package com.dalteria.scanner.storm.web;

import com.digitalpebble.storm.crawler.Metadata;
import com.digitalpebble.storm.crawler.persistence.AbstractStatusUpdaterBolt;
import com.digitalpebble.storm.crawler.persistence.Status;
import com.hazelcast.core.Hazelcast;
import com.dalteria.index.CollectionManager;

import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class FastWebUpdatorBolt extends AbstractStatusUpdaterBolt {

    private Map<String, String> queryKey;
    private int collectionId;
    private static final String mapNamePrefix=decode("");
 	public FastWebUpdatorBolt(int collectionId) {
		this.collectionId = collectionId;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 40;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

 	@Override
 	public void store(String url, Status status, Metadata metadata, Date nextFetch) throws Exception 
	{
 		// MD5 hex gives a 32-character key whatever the URL length, and the map lets the URL be
 		// looked up from its digest.
 		String md5Hex = DigestUtils.md5Hex(url);
		queryKey = Hazelcast.getMap(mapNamePrefix+collectionId);
		queryKey.put(md5Hex, url);
			
		CollectionManager.getInstance().getUrlDatabaseManager().insertUpdateData(url, status, metadata, nextFetch,collectionId);
	}


	
}
