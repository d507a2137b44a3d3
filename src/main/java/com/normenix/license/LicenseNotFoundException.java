/*
 * Checked exception that carries either the caller's message or the class's default message.
 */
package com.normenix.license;

public class LicenseNotFoundException extends Exception {
	private static final String message = "";
	
	public LicenseNotFoundException(String msg) {
		super(msg);
	}
	
	public LicenseNotFoundException() {
		super(message);
	}
}
