/*
 * Ties the CollectionManager singleton's life to the servlet context: getInstance() builds it at
 * startup, its result discarded, and shutdown() stops it when the context is destroyed.
 */
package com.dalteria.web;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.dalteria.index.CollectionManager;

/**
 * Sets the application core going when the web application starts, and stops it with it.
 */
public class StartupListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		CollectionManager.getInstance();
	}

	public void contextDestroyed(ServletContextEvent event) {
		CollectionManager.shutdown();
	}
}
