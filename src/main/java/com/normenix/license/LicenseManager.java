package com.normenix.license;

import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * <p>
 * LicenseManager is used to check for the existence of a valid license and
 * to obtain license information like expiry dates and features.
 * <p>
 * Example usage .
 * 
 * <code>
 * LicenseManager manager = LicenseManager.getInstance();
 * int rc = manager.checkLicense(true);
 * </code>
 * 
 */
public abstract class LicenseManager {
	/**
	 * Return the shared instance of the class implementing this class,
	 * creating it on first use.
	 * 
	 * @throws LicenseNotFoundException
	 */
	public static final LicenseManager getInstance()
			throws LicenseNotFoundException {
		if (instance == null) {
			instance = new LicenseManagerImpl();
		}

		return instance;
	}

	/**
	 * Load the license.
	 * 
	 * @throws LicenseNotFoundException
	 */
	public abstract void loadLicense() throws LicenseNotFoundException;

	/**
	 * Check the status of the current license.
	 * 
	 * @param checkExpiry
	 *            - whether the expiry is to be checked as well
	 * @return the status of the checks
	 */
	public abstract int checkLicense(boolean checkExpiry);

	/**
	 * Return a string which contains the raw signature of the file
	 */
	public abstract String getSignature();

	/**
	 * Return a string which contains the feature
	 */
	public abstract String getFeature(String key);

	/**
	 * Return the date that the subscription expires
	 */
	public abstract Date getSubscriptionExpiry();

	/**
	 * Return the days left to expiration
	 */
	public abstract int daysLeft();

	/**
	 * Is the license valid?
	 * 
	 * @return true if the license is valid
	 */
	public abstract boolean isValid() throws GeneralSecurityException;

	private static LicenseManager instance = null;
}
