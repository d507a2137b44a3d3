/*
 * Each servlet instance creates its own SearchTransformerCache, passing itself as the owner.
 */
package com.dalteria.search;

import javax.servlet.http.HttpServlet;

/**
 * The search page; it owns the cache of the result stylesheets.
 */
public class SearchServlet extends HttpServlet {

	final SearchTransformerCache transformerCache = new SearchTransformerCache(this);
}
