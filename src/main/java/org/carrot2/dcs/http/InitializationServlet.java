/*
 * A servlet whose init does nothing; it exposes a context attribute key for application
 * configuration and a shared static initialized flag.
 */
package org.carrot2.dcs.http;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public final class InitializationServlet extends HttpServlet
{
    /**
     * Attribute key holding application configuration
     */
    public static final String ATTR_APPCONFIG = "dcs.app-config";

    public static boolean initialized;

	@Override
	public void init()
	throws ServletException
	{
	}

}
