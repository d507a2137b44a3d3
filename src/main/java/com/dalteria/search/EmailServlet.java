/*
 * Each servlet instance creates its own EmailTransformerCache, passing itself as the owner.
 */
package com.dalteria.search;

import javax.servlet.http.HttpServlet;

/**
 * The e-mail page; it owns the cache of the e-mail stylesheets.
 */
public class EmailServlet extends HttpServlet {

	final EmailTransformerCache transformerCache = new EmailTransformerCache(this);
}
