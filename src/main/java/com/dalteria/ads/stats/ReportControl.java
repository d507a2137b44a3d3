/*
 * Selects one field of a ReportOrder by comparing a key against entries of a string table decoded
 * during class initialisation. getOrderValueByKey tests the key against the entries in a fixed
 * order and returns the getter result for the first match; a null key, or one matching nothing,
 * yields the title.
 */
package com.dalteria.ads.stats;

/**
 * Maps report order keys to the corresponding values of a ReportOrder.
 */
public class ReportControl {

	// Masked string table, decoded once on class load.
	private static final String[] STRINGS = decode(new String[] {
			"", "", "", "", "", "", "", "", "", "", "", "", ""});

	// Reverses the XOR masking applied to the string table.
	private static String[] decode(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			// Each character is XORed with one of five keys picked by j % 5, the same scheme the
			// other classes use with their own key values.
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 38;
						break;
					case 3:
						mask = 124;
						break;
					default:
						mask = 20;
						break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	public static String getOrderValueByKey(String key, ReportOrder order) {
		// Null is tested first so that key.equals is never called on null; the branches are tried
		// top to bottom and the first equal entry decides the result.
		if (key == null || key.equals(STRINGS[12])) {
			return order.getTitle();
		} else if (key.equals(STRINGS[6])) {
			return order.getKeywords();
		} else if (key.equals(STRINGS[2])) {
			return order.getIp();
		} else if (key.equals(STRINGS[8])) {
			return order.getReferrer();
		} else if (key.equals(STRINGS[5])) {
			return order.getClicks();
		} else if (key.equals(STRINGS[10])) {
			return order.getImpressions();
		} else if (key.equals(STRINGS[9])) {
			return order.getCTR();
		} else if (key.equals(STRINGS[7])) {
			return order.getCountry();
		} else if (key.equals(STRINGS[0])) {
			return order.getRegion();
		} else if (key.equals(STRINGS[3])) {
			return order.getCity();
		} else if (key.equals(STRINGS[4])) {
			return order.getAreaCode();
		} else if (key.equals(STRINGS[11])) {
			return order.getMetroCode();
		} else if (key.equals(STRINGS[11])) {
			return order.getMetroCode();
		} else if (key.equals(STRINGS[1])) {
			return order.getZipCode();
		}


		// Fallback for an unrecognised key, giving the same result as a null key.
		return order.getTitle();
	}
}
