/*
 * Handles no requests itself; the port string stays null until some code assigns it.
 */
package com.dalteria.ads.adverts;

import javax.servlet.http.HttpServlet;

/**
 * The advertisement servlet; keeps the port this server listens on.
 */
public class AdServlet extends HttpServlet {

	public static String SERVERPORT_STRING = null;
}
