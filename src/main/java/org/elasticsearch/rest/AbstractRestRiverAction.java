/*
 * Base class for REST handlers that report a success flag, an optional error message and a status
 * as one content object on the channel. respond builds the body with RestXContentBuilder and
 * passes any IOException to errorResponse. errorResponse sends a response built from the exception
 * and only logs if that send fails as well. The field names, the pretty-print parameter and the
 * log message come from a four-entry string table.
 */
package org.elasticsearch.rest;

import java.io.IOException;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.inject.Injector;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentBuilder;

public abstract class AbstractRestRiverAction extends BaseRestHandler
{
	protected Injector injector;

	private static final String[] strings;
	static
	{
		// Each entry is built by XORing every character with one of five key values chosen by its
		// position modulo 5, and then interning the result.
		String[] decoded = new String[4];
		char[] chars;
		/* block: 0 */
		String obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 123 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 32 : 119)));
		decoded[0] = new String(chars).intern();
		/* block: 1 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 123 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 32 : 119)));
		decoded[1] = new String(chars).intern();
		/* block: 2 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 123 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 32 : 119)));
		decoded[2] = new String(chars).intern();
		/* block: 3 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 123 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 32 : 119)));
		decoded[3] = new String(chars).intern();
		strings = decoded;
	}

	public AbstractRestRiverAction(Settings settings, Client client, Injector injector, RestController controller)
	{
		super(settings, controller, client);
		this.injector = injector;
	}

	/**
	 * The body is one object that holds the success field, followed by the error field only when
	 * errorMessage is not null. Pretty printing is added when the request's boolean parameter at
	 * index 0 is true, and it is off by default.
	 */
	protected void respond(boolean success, RestRequest request, RestChannel channel, String errorMessage, RestStatus status)
	{
		boolean flowFlag = XContentRestResponse.flowFlag;
		try
		{
			XContentBuilder builder = RestXContentBuilder.restContentBuilder(request);
			if (!flowFlag)
			{
				if (request.paramAsBoolean(strings[0], false))
				{
					builder.prettyPrint();
				}
				builder.startObject().field(strings[2], success);
			}
			// with the flag set nothing is sent
			if (flowFlag)
			{
				return;
			}
			if (errorMessage != null)
			{
				builder.field(strings[1], errorMessage);
			}
			builder.endObject();
			channel.sendResponse(new XContentRestResponse(request, status, builder));
		} catch (IOException e)
		{
			// An IOException while building or sending becomes an exception response instead of
			// propagating to the caller.
			errorResponse(request, channel, e);
		}
	}

	protected void errorResponse(RestRequest request, RestChannel channel, Throwable e)
	{
		try
		{
			channel.sendResponse(new XContentThrowableRestResponse(request, e));
		} catch (IOException e1)
		{
			// If even the error response cannot be sent, the failure is only logged and the
			// channel gets nothing further.
			logger.error(strings[3], e1);
		}
	}
}
