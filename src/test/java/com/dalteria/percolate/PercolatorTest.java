/*
 * Checks the alert pieces: adding a percolator query throws, frequency names turn into minutes,
 * matched documents render into one HTML mail body, a mail without settings is not sent, and the
 * Percolator servlet writes nothing for a delete command. The manager is created first wherever
 * the code under test relies on it.
 */
package com.dalteria.percolate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.dalteria.email.Emailer;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.percolate.EmailMessage;
import com.dalteria.index.percolate.PercolatorMailProcessor;
import com.google.gson.JsonParser;

public class PercolatorTest {

	@Test(expected = Exception.class)
	public void addingAnAlertQueryStopsOnTheHiddenPercolatorIndexName() {
		CollectionManager.getInstance();
		// Fully qualified because this package has its own Percolator, the servlet used in the
		// last test.
		com.dalteria.index.percolate.Percolator.addFacetQueryToPercolator("alert-1",
				new JsonParser().parse("{\"query\":{\"match_all\":{}}}"));
	}

	@Test
	public void frequenciesTurnIntoMinutes() {
		// the frequency names are hidden and empty: the empty name is the daily one
		assertEquals(1440L, com.dalteria.index.percolate.Percolator.getMinutesForFrequency(""));
		// A name not recognized, such as hourly, maps to Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, com.dalteria.index.percolate.Percolator.getMinutesForFrequency("hourly"));
	}

	@Test
	public void matchedDocumentsMakeOneMailTextAndNoMailLeavesWithoutItsSettings() {
		EmailMessage one = new EmailMessage();
		one.setTitle("First");
		one.setUrl("http://localhost/1");
		EmailMessage two = new EmailMessage();
		two.setTitle("Second & last");
		// Each message becomes a link with its title HTML-escaped, followed by two line breaks; a
		// message without a URL gets an empty href, as the second shows.
		String text = PercolatorMailProcessor.processmessagestomail(new HashMap<String, String>(),
				new ArrayList<EmailMessage>(Arrays.asList(one, two)));
		assertEquals("<a href=\"http://localhost/1\">First</a><br/><br/>"
				+ "<a href=\"\">Second &amp; last</a><br/><br/>", text);
		CollectionManager.getInstance();
		// the mail settings file is named by hidden values: there is nothing to send with
		assertFalse(new Emailer().send());
	}

	@Test
	public void theAlertServletRunsNoCommandWhoseParameterNamesAreHidden() throws Exception {
		// Only command and id are stubbed; any other parameter reads as null.
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(request.getParameter("command")).thenReturn("delete");
		when(request.getParameter("id")).thenReturn("alert-1");
		StringWriter out = new StringWriter();
		// The writer is captured so the test can assert the servlet printed nothing.
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		new Percolator().doGet(request, response);
		assertEquals("", out.toString());
	}
}
