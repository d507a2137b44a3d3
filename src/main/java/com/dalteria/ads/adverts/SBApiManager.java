/*
 * Adds advertisements to the search index collection for ads and removes them again, through one
 * shared instance whose constructor looks up that collection once. indexAdvertisement turns an
 * Advertisement into a JSON document. It takes the keywords either from the advertisement itself
 * or from a scanned web page via fetchKeywords, then adds the document under the advertisement's
 * uid with an MD5 checksum of its keywords. removeExpiredAdvertisements searches the same
 * collection for dated documents whose end-date field lies before the current time and passes each
 * one's URL to removeAdvertisement. Field names and fixed values come from the TEXTS table,
 * decoded once at class load.
 */
package com.dalteria.ads.adverts;

import com.dalteria.ApplicationException;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.http.CustomHTTPScanner;
import com.dalteria.scanner.storm.FieldsEnum;
import com.dalteria.util.Constants;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.URIException;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SBApiManager {
    // Encoded string table, decoded once when the class is loaded
    private static final String[] TEXTS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final Logger logger = Logger.getLogger(SBApiManager.class);

    private static final SBApiManager instance = new SBApiManager();

    /**
     * Only removeExpiredAdvertisements checks this for null; the other methods use it directly.
     */
    private Collection collection = null;

    private SBApiManager() {
        collection = CollectionManager.getInstance().getCollection(Constants.ADS_COLLECTION);
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so index 7 uses the
     * key for remainder 2; the result is interned so equal entries share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SBApiManager getInstance() {
        return instance;
    }

    public void indexAdvertisement(Advertisement ad) {
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder().startObject();
            builder.field(FieldsEnum.UID.toString(), ad.getUid());
            // The advertisement URL is written to both the old-uid field and the URL field.
            builder.field(FieldsEnum.OLD_UID.toString(), ad.getUrl());
            builder.field(FieldsEnum.URL.toString(), ad.getUrl());
            builder.field(FieldsEnum.COL.toString(), TEXTS[10]);
            builder.field(FieldsEnum.COLNAME.toString(), TEXTS[11]);
            builder.field(FieldsEnum.TITLE.toString(), ad.getTitle());
            builder.field(FieldsEnum.ALPHA.toString(), ad.getTitle());
            builder.field(FieldsEnum.DESCRIPTION.toString(), ad.getDescription());
            // Both dates are put into the same time zone that removeExpiredAdvertisements uses for
            // the current time, so the stored end date and the value it is compared with are
            // written in the same form.
            DateTime startDate = new DateTime(ad.getStartDate()).withZone(DateTimeZone.forID(TEXTS[16]));
            DateTime endDate = new DateTime(ad.getExpiryDate()).withZone(DateTimeZone.forID(TEXTS[16]));
            // The field named by TEXTS[9] gets one of two markers. removeExpiredAdvertisements
            // matches only the marker written when useDates is true, so undated ads are never
            // removed by expiry, although their dates are still stored.
            if(ad.isUseDates()){
            	builder.field(TEXTS[9], TEXTS[12]);
            }else{
            	builder.field(TEXTS[9], TEXTS[8]);
            }
            builder.field(TEXTS[18], startDate.toString());
            builder.field(TEXTS[13], endDate.toString());
            // Only one advertisement type carries an image URL; appending "" turns a null image
            // URL into the text "null".
            if (ad.getType().equals(TEXTS[7])) {
                builder.field(TEXTS[17], ad.getImageUrl() + "");
            }
            builder.field(TEXTS[15], ad.getPriority()+"");

            // Keywords given directly are lowercased and must be non-null. Otherwise they come
            // from the page at keywordsUrl, already lowercased by fetchKeywords. The CONTENT field
            // holds the same keywords after separateCharacters.
            if (ad.getKeywordsFieldType().equals(TEXTS[14])) {
                builder.field(FieldsEnum.KEYWORDS.toString(), ad.getKeywords().toLowerCase());
                builder.field(FieldsEnum.CONTENT.toString(),  separateCharacters(ad.getKeywords().toLowerCase()));
            } else {
                String keywords = fetchKeywords(ad.getKeywordsUrl(), collection);
                builder.field(FieldsEnum.KEYWORDS.toString(),  keywords);
                builder.field(FieldsEnum.CONTENT.toString(),  separateCharacters(keywords));
            }

            // The checksum is taken over the advertisement's own keywords in both branches, not
            // over the fetched keywords.
            String checksum = DigestUtils.md5Hex(ad.getKeywords());
            collection.addDocument(builder, Long.toString(ad.getUid()), checksum);
        } catch (CollectionException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the URL and then deletes the document whose UID matches it; a URIException is printed
     * rather than thrown.
     */
    public void removeAdvertisement(String url) throws ApplicationException {
        logger.debug(TEXTS[6]+url);
        try {
            collection.deleteDocumentByUID(url);
        } catch (URIException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the advertisements that use their dates and whose expiry date has passed.
     */
    public void removeExpiredAdvertisements() {
        // Without a collection there is nothing to search, so the method does nothing.
        if (collection == null) {
            return;
        }
        // The current time is written in the same zone and form as the stored end dates, so the
        // range query can compare the two.
        String now = new DateTime().withZone(DateTimeZone.forID(TEXTS[16])).toString();
        // Fetches at most 10000 matching documents per call; any beyond that stay until a later
        // call.
        SearchResponse expired = CollectionManager.getInstance().getNode().client()
                .prepareSearch(collection.getFileName())
                .setQuery(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(TEXTS[9], TEXTS[12]))
                        .must(QueryBuilders.rangeQuery(TEXTS[13]).lt(now)))
                .setSize(10000).get();
        for (SearchHit hit : expired.getHits()) {
            try {
                // Each hit is removed by its stored URL field; a failure is printed and the loop
                // goes on with the next hit.
                removeAdvertisement((String) hit.getSource().get(FieldsEnum.URL.toString()));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans keywordsUrl with a CustomHTTPScanner configured with one property set under the
     * TEXTS[4] key plus the collection's scanner settings, then reads the returned dom4j Document.
     * The node found by TEXTS[1] is used if present; otherwise the words of the node found by
     * TEXTS[2] are joined. Both results are trimmed and lowercased.
     */
    private String fetchKeywords(String keywordsUrl, Collection collection){
  		Properties props = new Properties();
  		props.setProperty(TEXTS[5], TEXTS[3]);

  		String specialCharacters = "";
  		Hashtable<String, Properties> scannerProperties = new Hashtable<String, Properties>();
  		scannerProperties.put(TEXTS[4], props);

  		CustomHTTPScanner scanner = new CustomHTTPScanner(collection,
  				scannerProperties, collection.getScannerSettings());
          Document doc = scanner.index(keywordsUrl);

          Element descriptionTag = (Element) doc.selectSingleNode(TEXTS[1]);
          if(descriptionTag != null){
          	return descriptionTag.getTextTrim().toLowerCase();
          }
          // When the first node is absent, this node is assumed to be present; its text is split
          // on single spaces.
          Element titleTag = (Element) doc.selectSingleNode(TEXTS[2]);
          String title = titleTag.getTextTrim().toLowerCase();
          String[] titleSplit = title.split(" ");
          StringBuilder builder = new StringBuilder();
          // Each trimmed word is followed by either a space or the TEXTS[0] separator, depending
          // on its last character, so the result ends with a separator.
          for (String word : titleSplit) {
          	String trim = word.trim();
          	if(trim.substring(trim.length()-1).equals(specialCharacters)){
          		builder.append(trim+" ");
          	}else{
          		builder.append(trim+TEXTS[0]);
          	}
          }
          return builder.toString();
  	}

	/**
	 * Replaces every match of the pattern in specialCharacters with a space, because
	 * String.replaceAll reads its first argument as a regular expression; the result fills the
	 * CONTENT field.
	 */
	private String separateCharacters(String firstPhrase) {
		String specialCharacters = "";
		return firstPhrase.replaceAll(specialCharacters, " ");
	}
}
