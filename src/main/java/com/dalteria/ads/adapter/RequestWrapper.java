/*
 * Holds the parts of a loopback request: method and path are fixed at construction, while the
 * body, encoding and path info can be set afterwards.
 */
package com.dalteria.ads.adapter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.servlet.ServletRequest;

/**
 * A request made inside this server to one of its own paths: the method, path and body
 * to send, and the protocol and host that reach this server on loopback.
 */
class RequestWrapper {

	private final String method;
	private final String path;
	private String pathInfo;
	/**
	 * Starts empty so a request without a body carries zero bytes rather than null.
	 */
	private byte[] content = new byte[0];
	private String characterEncoding;

	RequestWrapper(String method, String path) {
		this.method = method;
		this.path = path;
	}

	void setContent(byte[] content) {
		this.content = content;
	}

	void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		// Unknown charset names are refused when set, and the encoding stays null until a
		// supported one is given.
		if (!Charset.isSupported(encoding)) {
			throw new UnsupportedEncodingException(encoding);
		}
		this.characterEncoding = encoding;
	}

	void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}

	/** @return the scheme of the request being served, http outside one */
	String getProtocol() {
		ServletRequest current = InvocationContextFilter.getInvocationContext();
		// Off a request thread the filter's slot is empty, and the scheme falls back to http.
		return current == null ? "http" : current.getScheme();
	}

	/** @return the host of this server: loopback */
	String getRemoteHost() {
		return "localhost";
	}
}
