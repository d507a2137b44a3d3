/*
 * Drives the search servlets through WebApp.call, whose answer is the status code, a space, then
 * the body. It also calls the clustering controller and the e-mail to PDF converter directly.
 * Collection 81 gives the servlets a saved collection to name in their query strings.
 */
package com.dalteria.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.dom4j.DocumentHelper;
import org.dom4j.InvalidXPathException;
import org.junit.Test;

import com.dalteria.WebApp;
import com.dalteria.index.Collection;
import com.dalteria.search.ext.EmailToPDFConvertor;
import com.dalteria.util.Constants;

public class SearchServletsTest {

	@Test
	public void theSearchServletsStopOnTheirHiddenEncodingAndParameterNames() throws Exception {
		new Collection(81, Constants.HTTP, 100, "catalog", "en", new HashSet()).save();
		// the request encoding is a hidden value: the host refuses the empty charset name
		assertEquals("200 ", WebApp.call("GET", "/categories?collection=81", null, null));
		// Only the 500 status is checked, not the error page's body.
		assertTrue(WebApp.call("GET", "/dbviewer?collection=81", null, null).startsWith("500 "));
		// the term parameter's name is hidden: no term, and the suggestion fails with an error status
		assertEquals("500 ", WebApp.call("GET", "/suggest?term=cat&collection=81", null, null));
		// the sentiment servlet's collection parameter name is hidden: a request without a collection is refused
		assertEquals("400 ", WebApp.call("GET", "/admin/sentiment?collection=81", null, null));
	}

	@Test(expected = InvalidXPathException.class)
	public void clusteringBuildsItsControllerThenStopsOnTheHiddenResultPath() throws Exception {
		try {
			// cluster must throw InvalidXPathException, yet the finally block requires the static
			// controller to exist by then.
			ClusterController.cluster(DocumentHelper.parseText("<results><result/></results>"), new ByteArrayOutputStream());
		} finally {
			assertNotNull(ClusterController.controller);
		}
	}

	@Test
	public void anEmailIsWrittenAsAPdf() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// build() writes the PDF into the stream given to setStream_; its return value is not
		// used.
		new EmailToPDFConvertor.Builder().setStream_(pdf).setEmailSender("a@localhost").setEmailReceiver("b@localhost")
				.setEmailSubject("Quarterly report").setEmailContent("Line one\nLine two").build();
		try (PDDocument doc = PDDocument.load(pdf.toByteArray())) {
			String text = new PDFTextStripper().getText(doc);
			// The extracted text doubles as the assertion message, so a failure shows what PDFBox
			// read.
			assertTrue(text, text.contains("Subject: Quarterly report"));
			// The second line must be present too, so content after the newline reaches the PDF.
			assertTrue(text, text.contains("Line two"));
		}
	}
}
