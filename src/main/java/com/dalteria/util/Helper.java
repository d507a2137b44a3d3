/*
 * Stateless static utilities for encoding, environment checks, text cleanup and URL and category
 * parsing; each method stands alone.
 */
package com.dalteria.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.io.IOUtils;

import com.dalteria.scanner.http.sun.EasySSLProtocolSocketFactory;

/**
 * Static helpers shared by the configuration, the scanners and the admin pages.
 */
public class Helper {

	/** Separator of the levels of a category path. */
	private static final String CATEGORY_SEPARATOR = "/";

	/** Decodes a value stored by {@link #encode(byte[])}. */
	public static byte[] decode(String s) {
		// Null is decoded as empty input rather than throwing.
		return Base64.decodeBase64(s == null ? "" : s);
	}

	/** Encodes bytes (a password) so they can be stored as an XML attribute. */
	public static String encode(byte[] b) {
		return Base64.encodeBase64String(b);
	}

	/** The web application is read-only when its folder cannot be written. */
	public static boolean isReadOnly(ServletContext context) {
		String path = context.getRealPath("/");
		// getRealPath gives null when the application is not unpacked on disk, which counts as
		// read-only.
		return path == null || !new File(path).canWrite();
	}

	/** The date the program was built: when its classes were compiled. */
	public static Date getBuildDate() {
		try {
			URL url = Helper.class.getResource("Helper.class");
			// Uses the last-modified time of this class file through its URL. getLastModified
			// gives 0 when unknown, and an IOException also gives the epoch.
			return new Date(url.openConnection().getLastModified());
		} catch (IOException e) {
			return new Date(0);
		}
	}

	public static String getVersion() {
		String version = Helper.class.getPackage().getImplementationVersion();
		// With no Implementation-Version in the manifest, the result is an empty string.
		return version == null ? "" : version;
	}

	/** Lets commons-httpclient open https connections through the JDK's trust store. */
	public static void setHTTPSProtocol() {
		Protocol.registerProtocol("https", new Protocol("https", new EasySSLProtocolSocketFactory(), 443));
	}

	/** @return the major version of the running Java */
	public static int getJVM() {
		String v = System.getProperty("java.specification.version");
		// Handles both numbering schemes: "1.8" gives 8, "11" gives 11.
		return Integer.parseInt(v.startsWith("1.") ? v.substring(2) : v);
	}

	public static String stripTags(String s) {
		// Removes everything from a < up to the next >; a lone < with no closing > stays.
		return s == null ? null : s.replaceAll("<[^>]*>", "");
	}

	/** Reads a gzip or deflate compressed body as text. */
	public static String deflateContent(InputStream in, String charset) throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		// Peeks two bytes, then resets so the decompressor reads from the start. The first byte is
		// the low one, matching GZIP_MAGIC for a body starting 1f 8b; anything else, including an
		// empty stream (which gives -1), goes to the zlib inflater.
		bin.mark(2);
		int magic = bin.read() | (bin.read() << 8);
		bin.reset();
		InputStream body = magic == GZIPInputStream.GZIP_MAGIC ? new GZIPInputStream(bin) : new InflaterInputStream(bin);
		// A null or empty charset falls back to the platform default.
		return charset == null || charset.equals("") ? IOUtils.toString(body) : IOUtils.toString(body, charset);
	}

	/** @return the last segment of the URL's path */
	public static String getFilename(URL url) {
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Removes the characters that XML cannot hold. */
	public static String validateText(String s) {
		// Keeps tab, LF, CR and the allowed XML 1.0 ranges. Characters above U+FFFD, including
		// those beyond U+FFFF, are removed.
		return s == null ? null : s.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD]", "");
	}

	/** @return the levels of a category path, the ancestor first */
	public static ArrayList getCategories(String category) {
		ArrayList<String> levels = new ArrayList<String>();
		// Blank levels are skipped, so " /a//b/ " gives [a, b]; a null category throws.
		for (String level : category.split(CATEGORY_SEPARATOR)) {
			if (!level.trim().equals("")) {
				levels.add(level.trim());
			}
		}
		return levels;
	}
}
