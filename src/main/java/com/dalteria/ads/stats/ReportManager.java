/*
 * Builds, for a list of advertisements, a map from each advertisement to the id of a new
 * AdImpression that records its uid and title, the normalised query, client address, referrer and
 * a timestamp shared by the whole call. Access goes through the instance created during class
 * initialisation and returned by getInstance; the private constructor keeps other code from
 * creating more. All fields are static and final, so calls do not depend on one another.
 */
package com.dalteria.ads.stats;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton that records an impression for each advertisement served.
 */
public class ReportManager {
    private static final Logger logger = Logger.getLogger(ReportManager.class);

    /**
     * Created during class initialisation, so getInstance needs no locking to return a single
     * instance.
     */
    private static final ReportManager instance = new ReportManager();

    // Masked string table, decoded once on class load.
    private static final String[] STRINGS = decode(new String[] {"", "", "", ""});

    // Reverses the XOR masking applied to the string table.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }
    
    public static ReportManager getInstance() {
        return instance;
    }

    private ReportManager() {
    }

	/**
	 * keywords and advertisements must be non-null because trim() and size() are called on them;
	 * referrer may be null.
	 */
	public Map prepareStatistics(String keywords, String ipAddress, String referrer, List advertisements)
			throws ApplicationException {
		logger.debug(STRINGS[1] + ipAddress + STRINGS[0] + keywords + STRINGS[2] + advertisements.size());

		Map impressionIds = new HashMap();

		// Read once, before the loop, so every impression from one call carries the same time.
		long now = System.currentTimeMillis();

		// normalise the keywords
		String searchKey = keywords.trim().replaceAll(STRINGS[3], " ");

		// gather advert impressions
		for (Iterator iterator = advertisements.iterator(); iterator.hasNext();) {
			Advertisement advertisement = (Advertisement) iterator.next();

			AdImpression impression = new AdImpression();
			impression.setAdId(advertisement.getUid());
			impression.setAdTitle(advertisement.getTitle());
			impression.setKeywords(searchKey);
			impression.setIpAddress(ipAddress);
			// A null referrer is stored as an empty string.
			impression.setReferrer(referrer == null ? "" : referrer);
			impression.setImpressionTime(now);

			// The result is a HashMap keyed by the Advertisement object, so advertisements equal
			// under Advertisement.equals collapse into one entry, and iterating the result need
			// not follow the list order.
			impressionIds.put(advertisement, new Long(impression.getId()));
		}

		return impressionIds;
	}
}
