/*
 * Starts one embedded Jetty server on first use, serving src/main/webapp at the root from a
 * loopback port the system chooses, and keeps it for the rest of the run. call() sends a single
 * HTTP request and reduces the answer to its status and body text.
 */
package com.dalteria;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application as its web.xml joins it, served once on loopback for the tests. */
public class WebApp {

	private static Server server;

	/**
	 * Synchronized so concurrent first calls start only one server; nothing in this class ever
	 * stops it.
	 */
	private static synchronized int port() throws Exception {
		if (server == null) {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			server.setHandler(new WebAppContext("src/main/webapp", "/"));
			server.start();
		}
		// The port is read back from the first connector, the only one added.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** @return the status and the body of the answer, as "status body" */
	public static String call(String method, String path, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// getInputStream throws for statuses of 400 and above, so those read the error stream
		// instead, which may be null.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(answer);
			}
		}
		// E.g. a 500 answer with body x gives "500 x".
		return status + " " + answer.toString("UTF-8");
	}
}
