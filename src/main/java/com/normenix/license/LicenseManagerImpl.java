/*
 * Loads a licence from the shared License.instream when constructed, then answers status and
 * feature queries from it. checkLicense combines the parts in order: NOT_FOUND with no licence,
 * INVALID when isValid fails or throws, EXPIRED when asked to check and daysLeft is negative, else
 * VALID. isValid rebuilds the signed text and verifies the hex-decoded signature property against
 * PUBLIC_KEY through SignatureUtil.
 */
package com.normenix.license;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.normenix.util.ByteHex;
import com.normenix.util.LicenseReader;

/**
 * Reads the licence with {@link LicenseReader} and checks its signature with
 * {@link SignatureUtil} against the product's public key.
 */
public class LicenseManagerImpl extends LicenseManager {

	/** Status codes of {@link #checkLicense(boolean)}. */
	public static final int VALID = 100;
	public static final int NOT_FOUND = 101;
	public static final int INVALID = 102;
	public static final int EXPIRED = 103;

	/** The property that holds the expiry date (yyyy-MM-dd). */
	static final String EXPIRY = "expiry";

	/** The public key that verifies licences; this tree does not hold it. */
	private static final byte[] PUBLIC_KEY = new byte[0];

	/**
	 * Milliseconds in one day, 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private License lic;

	/** Loads the licence from {@link License#instream}: there is no manager without one. */
	LicenseManagerImpl() throws LicenseNotFoundException {
		loadLicense();
	}

	public void loadLicense() throws LicenseNotFoundException {
		// Cleared first so a failed reload leaves no earlier licence behind and checkLicense then
		// reports NOT_FOUND.
		lic = null;
		if (License.instream == null) {
			throw new LicenseNotFoundException();
		}
		try {
			List tags = new ArrayList();
			Properties prop = new Properties();
			new LicenseReader(License.instream).read(tags, prop);
			lic = new License(tags, prop);
		} catch (Exception e) {
			// Any read failure becomes LicenseNotFoundException carrying only the failure's text.
			throw new LicenseNotFoundException(String.valueOf(e));
		}
	}

	public int checkLicense(boolean checkExpiry) {
		if (lic == null) {
			return NOT_FOUND;
		}
		try {
			if (!isValid()) {
				return INVALID;
			}
		} catch (GeneralSecurityException e) {
			return INVALID;
		}
		// Expiry is consulted only once the signature has passed.
		return checkExpiry && daysLeft() < 0 ? EXPIRED : VALID;
	}

	public String getSignature() {
		return lic == null ? "" : lic.getSignature();
	}

	public String getFeature(String key) {
		return lic == null ? "" : lic.getProp().getProperty(key, "");
	}

	/** @return the expiry date of the licence; the epoch when there is none */
	public Date getSubscriptionExpiry() {
		try {
			// A missing or malformed expiry property fails to parse and yields the epoch, so
			// daysLeft comes out far below zero.
			return new SimpleDateFormat("yyyy-MM-dd").parse(getFeature(EXPIRY));
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public int daysLeft() {
		// Dates parse to local midnight, so at noon on the expiry day the difference is -0.5 days,
		// floored to -1, and checkLicense reports EXPIRED; 1.5 days ahead gives 1.
		return (int) Math.floor((getSubscriptionExpiry().getTime() - System.currentTimeMillis()) / (double) DAY);
	}

	public boolean isValid() throws GeneralSecurityException {
		return lic != null && SignatureUtil.verify(lic.getSignedText(), ByteHex.convert(lic.getSignature()), PUBLIC_KEY);
	}

	public License getLic() {
		return lic;
	}
}
