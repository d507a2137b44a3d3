/*
 * Puts each request into a thread-local slot for the length of the filter chain, so code on the
 * same thread can fetch it statically.
 */
package com.dalteria.ads.adapter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Keeps the request being served, so that code it calls can reach it.
 */
public class InvocationContextFilter implements Filter {

	private static final ThreadLocal<ServletRequest> context = new ThreadLocal<ServletRequest>();

	/** @return the request this thread is serving, or null */
	public static ServletRequest getInvocationContext() {
		return context.get();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		context.set(request);
		try {
			chain.doFilter(request, response);
		} finally {
			// Removing in finally, even when the chain throws, keeps a pooled thread from handing
			// a stale request to the next one it serves.
			context.remove();
		}
	}

	public void init(FilterConfig config) {
	}

	public void destroy() {
	}
}
