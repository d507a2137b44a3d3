/*
 * Checks request credentials: an API key against the configured key and a license id against the
 * license manager's signature.
 */
package com.dalteria.api.restjson;

import com.dalteria.index.ConfigFile;
import com.normenix.license.LicenseManager;
import com.normenix.license.LicenseManagerImpl;
import com.normenix.license.LicenseNotFoundException;

public class Validator {
	/**
	 * With guardFlag zero, null becomes empty and the result is 600 for a match, 601 otherwise;
	 * with it set, the raw 1 or 0 is returned.
	 */
	public static int validateApikey(String apikey){

		int guard = DalteriaDTO.guardFlag;
		String value = apikey;
		if(guard == 0){
		if(value == null){
			value = "";
		}
		}
		int val = (value.equals(ConfigFile.getApiKey())) ? 1 : 0;
		if(guard == 0){
		if(val != 0){
			val = 600;
		}
		else{
			val = 601;
		}
		}

		return val;
	}
	public static boolean validateLicenseId(String licenseid){
		boolean license = false;
		try {
			LicenseManager manager = LicenseManager.getInstance();
			// Needs both VALID status and a matching signature; a missing license is printed and
			// yields false.
			license = manager.checkLicense(true) == LicenseManagerImpl.VALID && manager.getSignature().equals(licenseid);
		} catch (LicenseNotFoundException e) {
			e.printStackTrace();
		}
		return license;
	}
}
