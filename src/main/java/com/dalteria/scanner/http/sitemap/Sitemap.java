/*
 * The constructor fetches and parses the sitemap at once. On any failure it prints the error and
 * leaves the document null, which isSitemapValid reports. The root element's tag name becomes the
 * type. The list of URLs starts empty and is filled only through addSitemapUrl.
 */
package com.dalteria.scanner.http.sitemap;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A fetched sitemap: its XML document, its type (the name of its root element: a URL
 * set or a sitemap index) and the URLs found in it.
 */
public class Sitemap {

    public static boolean flag = false;

    private final URL location;
    private final URL base_url;
    private Document sitemap_doc;
    private String sitemap_type = "";
    private final List<SitemapUrl> sitemap_urls = new ArrayList<SitemapUrl>();
    private boolean urlsfetched;

    /**
     * Downloads and parses the sitemap at the location.
     */
    public Sitemap(String location, String baseUrl) {
        URL loc = null;
        URL base = null;
        try {
            loc = new URL(location);
            base = new URL(baseUrl);
            InputStream in = loc.openStream();
            try {
                // Only a path ending in ".gz", such as /sitemap.xml.gz, is decompressed; a
                // compressed body without that suffix is parsed as it is.
                if (loc.getPath().endsWith(".gz")) {
                    in = new GZIPInputStream(in);
                }
                sitemap_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                sitemap_type = sitemap_doc.getDocumentElement().getTagName();
            } finally {
                // Closes the stream, or the gzip wrapper over it, even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            // Malformed URLs, network errors and parse errors all end here. location and base_url
            // still get whatever was parsed before the failure, so either may be null; a bad
            // location leaves both null.
            System.err.println(location + ": " + e);
        }
        this.location = loc;
        this.base_url = base;
    }

    /** A sitemap may only list URLs of its own host. */
    public static boolean isURLValid(String base, String loc) {
        try {
            return loc != null && new URL(loc).getHost().equalsIgnoreCase(new URL(base).getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public String getSitemap_type() {
        return sitemap_type;
    }

    public Document getSitemap_doc() {
        return sitemap_doc;
    }

    public URL getBase_url() {
        return base_url;
    }

    public void addSitemapUrl(SitemapUrl url) {
        sitemap_urls.add(url);
    }

    public void setUrlsfetched(boolean urlsfetched) {
        this.urlsfetched = urlsfetched;
    }

    public boolean isSitemapEmpty() {
        return sitemap_urls.isEmpty();
    }

    public List<SitemapUrl> getSitemap_urls() {
        return sitemap_urls;
    }

    /** @return whether the sitemap could be fetched and parsed */
    public boolean isSitemapValid() {
        return sitemap_doc != null;
    }

    @Override
    public String toString() {
        // Gives "null" when the location could not be parsed.
        return String.valueOf(location);
    }
}
