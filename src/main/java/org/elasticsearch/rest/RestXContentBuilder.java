/*
 * Builds an XContentBuilder for a REST request, choosing the output format, pretty printing and
 * field-name casing from the request's parameters and headers. The format comes from a request
 * parameter, which falls back to a header of the same request. Pretty printing also adds a
 * trailing line feed. Casing switches to camel case only when a casing parameter equals a fixed
 * table entry. The static flag from XContentRestResponse changes which parameter is read for
 * casing and leaves the result with no case conversion.
 */
package org.elasticsearch.rest;

import com.dalteria.index.BaseCollection;

import java.io.IOException;

import org.elasticsearch.common.io.stream.BytesStreamOutput;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentBuilder.FieldCaseConversion;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;

/**
 * A utility class to build XContent specific types, based on paramerers from RestRequest.
 */
public class RestXContentBuilder
{
	private static final String[] strings;
	static
	{
		String[] decoded = new String[5];
		char[] chars;
		/* block: 0 */
		String obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 60 : 8)));
		decoded[0] = new String(chars).intern();
		/* block: 1 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 60 : 8)));
		decoded[1] = new String(chars).intern();
		/* block: 2 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 60 : 8)));
		decoded[2] = new String(chars).intern();
		/* block: 3 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 60 : 8)));
		decoded[3] = new String(chars).intern();
		/* block: 4 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 69 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 60 : 8)));
		decoded[4] = new String(chars).intern();
		strings = decoded;
	}

	public static XContentBuilder restContentBuilder(RestRequest request) throws IOException
	{
		boolean flowFlag = XContentRestResponse.flowFlag;
		// The header value is passed in as the parameter's default, so an explicit request
		// parameter overrides the header. When the lookup yields null, JSON is used below.
		XContentType contentType = XContentType.fromRestContentType(request.param(strings[2], request.header(strings[1])));
		if (flowFlag || contentType == null)
		{
			//default to json output
			contentType = XContentType.JSON;
		}
		// Output is written to an in-memory byte stream, not sent to any channel here.
		XContentBuilder builder = new XContentBuilder(XContentFactory.xContent(contentType), new BytesStreamOutput());
		String casingParam = strings[3];
		if (!flowFlag)
		{
			if (request.paramAsBoolean(strings[3], false))
			{
				builder.prettyPrint().lfAtEnd();
			}
			// While the flag is clear, casing is read from the parameter at index 4 instead of the
			// pretty-print parameter.
			casingParam = strings[4];
		}
		String casing = request.param(casingParam);
		// The null check comes first, so a missing parameter falls through to no conversion. A
		// match returns camel case at once while the flag is clear. With the flag set, the counter
		// is raised and the NONE line below replaces the camel-case setting.
		if (casing != null && strings[0].equals(casing))
		{
			builder.fieldCaseConversion(FieldCaseConversion.CAMELCASE);
			if (!flowFlag)
			{
				return builder;
			}
			BaseCollection.flowCounter++;
		}
		builder.fieldCaseConversion(FieldCaseConversion.NONE);
		return builder;
	}

	/**
	 * Returns a builder that already holds an empty object, using the same format, pretty-print
	 * and casing choices as restContentBuilder.
	 */
	public static XContentBuilder emptyBuilder(RestRequest request) throws IOException
	{
		return restContentBuilder(request).startObject().endObject();
	}
}
