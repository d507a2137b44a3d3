/*
 * Runs a JDK HttpServer on a loopback port the system picks, serving pages registered through
 * page() and logging each request path with the status it got. Tests register pages, build
 * addresses with url(), inspect requests, then close; the handler runs on server threads while
 * tests touch the same map and list, hence the concurrent collections.
 */
package com.dalteria;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/** A web site on loopback for the tests: path to content type and body; other paths answer 404. */
public class LocalSite implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String[]> pages = new ConcurrentHashMap<String, String[]>();
	/** The paths asked for, with the status they got. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public LocalSite() throws IOException {
		// Port 0 lets the system choose a free port; url() reads the real one back from the
		// server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String[] page = pages.get(exchange.getRequestURI().getPath());
			requests.add(exchange.getRequestURI().getPath() + " " + (page == null ? 404 : 200));
			byte[] body = page == null ? new byte[0] : page[1].getBytes(StandardCharsets.UTF_8);
			if (page != null) {
				exchange.getResponseHeaders().set("Content-Type", page[0]);
			}
			// A length of -1 tells HttpServer no body follows, which is the case for every 404 and
			// for a page whose body is empty.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public LocalSite page(String path, String contentType, String body) {
		pages.put(path, new String[] { contentType, body });
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void close() {
		// A delay of 0 stops at once without waiting for exchanges still open.
		server.stop(0);
	}
}
