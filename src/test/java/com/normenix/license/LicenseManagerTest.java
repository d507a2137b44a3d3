/*
 * Expects LicenseManager.getInstance to throw LicenseNotFoundException and Validator to reject
 * licence ids in two cases: with no licence stream, and with one whose XML cannot be read as a
 * licence.
 */
package com.normenix.license;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dalteria.api.restjson.Validator;

public class LicenseManagerTest {

	@Test
	public void withoutALicenceThereIsNoManagerAndNoIdPasses() throws Exception {
		// instream is static, so this value holds for every later use of License in the JVM.
		License.instream = null;
		assertNoManager();
		assertFalse(Validator.validateLicenseId(""));
		assertFalse(Validator.validateLicenseId(null));

		// the licence's element names are hidden: no licence can be read
		License.instream = new ByteArrayInputStream(
				"<license id=\"1\"><head>Dalteria</head><signature>00</signature></license>".getBytes(StandardCharsets.UTF_8));
		assertNoManager();
		assertFalse(Validator.validateLicenseId(""));
	}

	private static void assertNoManager() {
		try {
			LicenseManager.getInstance();
			throw new AssertionError("a manager was made without a licence");
		} catch (LicenseNotFoundException expected) {
		}
	}
}
