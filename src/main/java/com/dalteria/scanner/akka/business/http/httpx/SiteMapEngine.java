/*
 * Holds one shared SiteMapEngine, which the JVM creates when InstanceHolder is first initialized,
 * so it needs no locking.
 */
package com.dalteria.scanner.akka.business.http.httpx;

/**
 * The sitemap engine; its single instance is held by {@link InstanceHolder}.
 */
public class SiteMapEngine {

	SiteMapEngine() {
	}

	public static class InstanceHolder {

        static SiteMapEngine getInstance() {
            return instance;
        }

        // Created when the holder class is first loaded
        private final static SiteMapEngine instance = new SiteMapEngine();
    }
}
