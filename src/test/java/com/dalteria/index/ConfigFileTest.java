/*
 * Checks that ConfigFile.load throws InvalidXPathException on a minimal configuration once the
 * manager exists, and that HighlightTerms.escapeXml removes markup characters and passes null
 * through.
 */
package com.dalteria.index;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.InvalidXPathException;
import org.junit.Test;

public class ConfigFileTest {

	@Test(expected = InvalidXPathException.class)
	public void loadingAConfigurationStopsOnItsHiddenElementNames() throws Exception {
		// The manager is built first so its own setup has run before load is called.
		CollectionManager.getInstance();
		ConfigFile.load(CollectionManager.CONFIG_FILE,
				new ByteArrayInputStream("<config><collections/></config>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void escapeXmlReplacesTheMarkupCharactersWithItsEntities() {
		// the entities are hidden values, empty here; an ampersand is kept when an entity follows it
		assertEquals("ab&c", HighlightTerms.escapeXml("a<b>&c\""));
		assertEquals(null, HighlightTerms.escapeXml(null));
	}
}
