package com.dalteria.scanner.akka.business.http.httpx;

/**
 * The sitemap engine; its single instance is held by {@code SiteMapEngine$InstanceHolder}.
 */
public class SiteMapEngine {

	SiteMapEngine() {
	}
}
