/*
 * Tests the response helpers of AbstractRestRiverAction through an anonymous subclass with an
 * empty handleRequest. It captures what each helper sends on a mocked RestChannel.
 */
package org.elasticsearch.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class AbstractRestRiverActionTest {

	/**
	 * Only the settings and the RestController are real; the helpers tested must not touch the two
	 * null arguments.
	 */
	private final AbstractRestRiverAction action = new AbstractRestRiverAction(ImmutableSettings.EMPTY, null, null,
			new RestController(ImmutableSettings.EMPTY)) {
		@Override
		protected void handleRequest(RestRequest request, RestChannel channel, Client client) {
		}
	};

	/**
	 * Fails unless sendResponse was called exactly once, then returns the response it received.
	 */
	private RestResponse sent(RestChannel channel) {
		ArgumentCaptor<RestResponse> response = ArgumentCaptor.forClass(RestResponse.class);
		verify(channel).sendResponse(response.capture());
		return response.getValue();
	}

	@Test
	public void aRiverActionAnswersWithItsOutcomeAndMessage() throws Exception {
		RestChannel channel = mock(RestChannel.class);
		// A failed outcome must be sent with the given status and with the message as a quoted
		// JSON string.
		action.respond(false, mock(RestRequest.class), channel, "river not started", RestStatus.BAD_REQUEST);
		RestResponse response = sent(channel);
		assertEquals(RestStatus.BAD_REQUEST, response.status());
		assertTrue(response.content().toUtf8().contains("\"river not started\""));
	}

	@Test
	public void anErrorIsAnsweredWithItsStatusAndDetail() throws Exception {
		RestChannel channel = mock(RestChannel.class);
		// This exception must map to BAD_REQUEST, and its message must appear in the body.
		action.errorResponse(mock(RestRequest.class), channel, new org.elasticsearch.ElasticsearchIllegalArgumentException("bad river"));
		RestResponse response = sent(channel);
		assertEquals(RestStatus.BAD_REQUEST, response.status());
		assertTrue(response.content().toUtf8().contains("bad river"));
	}
}
