package com.normenix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LicenseManagerTest {

	@Test
	public void aLicenceThatCannotBeReadOrVerifiedIsRefused() throws Exception {
		LicenseManager manager = LicenseManager.getInstance();
		License.instream = new ByteArrayInputStream(
				"<license id=\"1\"><head>Dalteria</head><signature>00</signature></license>".getBytes(StandardCharsets.UTF_8));
		try {
			manager.loadLicense();
			throw new AssertionError("the licence's element names are hidden");
		} catch (LicenseNotFoundException expected) {
		}
		assertEquals(LicenseManagerImpl.NOT_FOUND, manager.checkLicense(true));
		assertFalse(manager.isValid());
		assertEquals("", manager.getSignature());
		assertEquals(0L, manager.getSubscriptionExpiry().getTime());

		License.instream = null;
		try {
			manager.loadLicense();
			throw new AssertionError("no licence was given");
		} catch (LicenseNotFoundException expected) {
		}
		assertEquals(LicenseManagerImpl.NOT_FOUND, manager.checkLicense(false));
	}
}
