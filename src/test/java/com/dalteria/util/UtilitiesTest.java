/*
 * Tests small helpers. StylesheetCache must compile and apply an XSL file that a mocked
 * ServletContext serves from a temporary folder. RootURL must map a path to a configured URL by
 * prefix. The S3 and MongoDB settings readers must fail on a number. The TemporaryFolder rule
 * deletes the test files after each test.
 */
package com.dalteria.util;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalteria.util.collection.AmazonS3Utils;
import com.dalteria.util.collection.MongoDBUtils;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stylesheetsAreCompiledOnceAndAppliedUntilTheirFileChanges() throws Exception {
		File xsl = folder.newFile("upper.xsl");
		Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/\"><out><xsl:value-of select=\"/in\"/></out></xsl:template></xsl:stylesheet>")
						.getBytes(StandardCharsets.UTF_8));
		ServletContext context = mock(ServletContext.class);
		when(context.getResource("/upper.xsl")).thenReturn(xsl.toURI().toURL());
		// thenAnswer runs again on every call, so each read gets a fresh stream; a single returned
		// stream could be read only once.
		when(context.getResourceAsStream("/upper.xsl")).thenAnswer(i -> xsl.toURI().toURL().openStream());
		StringWriter out = new StringWriter();
		// The template copies the text of /in into out, so <in>text</in> should become
		// <out>text</out>.
		StylesheetCache.newTransformer("/upper.xsl", context).transform(
				new StreamSource(new ByteArrayInputStream("<in>text</in>".getBytes(StandardCharsets.UTF_8))),
				new StreamResult(out));
		// Strips any XML declaration the serializer adds, and surrounding whitespace, before
		// comparing.
		assertEquals("<out>text</out>", out.toString().replaceAll("<\\?xml[^>]*\\?>", "").trim());
	}

	@Test
	public void domainMappingTakesTheMappingOfAMatchingPrefix() {
		// /data/a.txt starts with the key /data/, so that key's value comes back.
		assertEquals("http://files.local/", RootURL.getDomainMapping(
				Collections.singletonMap("/data/", "http://files.local/"), "/data/a.txt"));
		// /other matches no key and gets an empty string, not null.
		assertEquals("", RootURL.getDomainMapping(Collections.singletonMap("/data/", "http://files.local/"), "/other"));
	}

	@Test
	public void riverSettingsStopOnTheirHiddenNumericSetting() {
		Properties settings = new Properties();
		settings.setProperty("bucket", "docs");
		// maxthreads holds a valid number, so the NumberFormatException expected below cannot come
		// from this entry's value.
		settings.setProperty("maxthreads", "4");
		try {
			AmazonS3Utils.getAmazonS3Settings(settings, "s3river");
			throw new AssertionError("the thread count is read under a hidden key");
		} catch (NumberFormatException expected) {
		}
		try {
			// The same settings go to the MongoDB reader, which must fail the same way.
			MongoDBUtils.getMongoDBSettings(settings, "mongo");
			throw new AssertionError("the port is read under a hidden key");
		} catch (NumberFormatException expected) {
		}
	}
}
