/*
 * Builds an error response whose HTTP status comes from ExceptionsHelper.status(t) and whose JSON
 * body carries the detailed message beside that same numeric status; the request argument is not
 * used.
 */
package org.elasticsearch.rest;

import java.io.IOException;

import org.elasticsearch.ExceptionsHelper;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 * A REST based response that serializes an error (its message and status) into a channel.
 */
public class XContentThrowableRestResponse extends BytesRestResponse
{
	public XContentThrowableRestResponse(RestRequest request, Throwable t) throws IOException
	{
		super(ExceptionsHelper.status(t), errorBuilder(t));
	}

	private static XContentBuilder errorBuilder(Throwable t) throws IOException
	{
		// Yields an object with the fields error and status.
		return XContentFactory.jsonBuilder().startObject().field("error", ExceptionsHelper.detailedMessage(t))
				.field("status", ExceptionsHelper.status(t).getStatus()).endObject();
	}
}
