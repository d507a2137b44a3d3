package org.elasticsearch.rest;

import java.io.IOException;

import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * A REST based response that serializes an X content into a channel.
 */
public class XContentRestResponse extends BytesRestResponse
{

	public static boolean flowFlag;
	public XContentRestResponse(RestRequest request, RestStatus status, XContentBuilder builder) throws IOException
	{
		super(status, builder);
	}
}
