/*
 * Handles one URL of a web crawl. It fetches the page with Commons HttpClient, parses HTML itself
 * and hands other types to Tika, then adds the result to the collection. For HTML it also collects
 * links within the allowed roots, one level deeper. The URLToIndex doubles as the result: its link
 * list is set before the fetch and notIndexed marks any failure, so the caller always gets the
 * same object back.
 */
package com.dalteria.scanner.akka.business.http;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

import com.dalteria.index.Collection;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.html.HTMLDocumentParser2;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.scanner.akka.business.feed.IndexerHelper;
import com.dalteria.scanner.akka.to.http.URLToIndex;
import com.dalteria.scanner.storm.FieldsEnum;

/**
 * Fetches one page of a web crawl, adds it to the collection's index and collects the
 * links to follow ("level|url", one level deeper) unless the crawl follows sitemaps.
 */
public class PageIndexer {

    private static final SBLogger logger = LogManager.getLogger(PageIndexer.class.getName());
    /**
     * Captures an anchor's href up to a quote, space, > or #. So page.html#top gives page.html,
     * and a bare #top matches nothing.
     */
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']?([^\"'\\s>#]+)", Pattern.CASE_INSENSITIVE);

    private final Collection collection;

    public PageIndexer(Collection collection, Hashtable settingsTable) {
        this.collection = collection;
    }

    public Object index(URLToIndex urlToIndex) {
        StringTokenizer tok = new StringTokenizer(urlToIndex.getURL(), "|");
        int level = tok.countTokens() == 2 ? Integer.parseInt(tok.nextToken().trim()) : 0;
        String url = urlToIndex.getCleanURL();
        List<String> links = new ArrayList<String>();
        // The list is set before the fetch, so even a failed page leaves an empty list rather than
        // null.
        urlToIndex.setPagesToIndex(links);
        GetMethod get = new GetMethod(url);
        DocumentParser parser = null;
        try {
            // A client and HTTP state carried by the URLToIndex are reused; otherwise a new client
            // with no state is used.
            HttpClient client = urlToIndex.getClient() != null ? urlToIndex.getClient() : new HttpClient();
            if (urlToIndex.getHttpState() != null) {
                client.setState(urlToIndex.getHttpState());
            }
            get.setFollowRedirects(true);
            // Any status other than 200 marks the URL as not indexed, and the body is never read.
            if (client.executeMethod(get) != 200) {
                logger.info(collection.getName() + ": " + url + " answered " + get.getStatusCode());
                urlToIndex.notIndexed();
                return urlToIndex;
            }
            Header type = get.getResponseHeader("Content-Type");
            String contentType = type == null ? "" : type.getValue();
            if (contentType.toLowerCase().startsWith("text/html")) {
                String charset = IndexerHelper.getCharset(contentType);
                // Without a charset in the header the body is decoded as UTF-8, while the parser
                // receives the header's charset as found.
                String body = new String(get.getResponseBody(), charset.equals("") ? "UTF-8" : charset);
                parser = new HTMLDocumentParser2(body, charset, url);
                if (!urlToIndex.isFollowSitemaps()) {
                    Matcher m = LINK.matcher(body);
                    while (m.find()) {
                        String link = new URL(new URL(url), m.group(1)).toString();
                        if (link.startsWith("http") && IndexerHelper.isURLIndexable(link, collection)) {
                            // The list may hold the same link more than once. Each entry uses the
                            // same level|url form that index reads.
                            links.add((level + 1) + "|" + link);
                        }
                    }
                }
            } else {
                // Tika fetches non-HTML content again through the URL itself, not through this
                // client or its state.
                parser = new AutoParser(new URL(url));
            }
            String content = parser.parseContent();
            XContentBuilder doc = XContentFactory.jsonBuilder().startObject()
                    .field(FieldsEnum.URL.toString(), url)
                    .field(FieldsEnum.COL.toString(), "" + collection.getCollectionID())
                    .field(FieldsEnum.COLNAME.toString(), collection.getName())
                    .field(FieldsEnum.TITLE.toString(), parser.parseTitle())
                    .field(FieldsEnum.DESCRIPTION.toString(), parser.parseDescription())
                    .field(FieldsEnum.KEYWORDS.toString(), parser.parseKeywords())
                    .field(FieldsEnum.CONTENT.toString(), content).endObject();
            // As in FileSystemIndexer, passes the lowercased URL and the MD5 hex of the text,
            // using empty text when the parser returns null.
            collection.addDocument(doc, url.toLowerCase(), DigestUtils.md5Hex(content == null ? "" : content));
        } catch (Exception e) {
            logger.error(collection.getName() + ": " + url + " not indexed", e);
            urlToIndex.notIndexed();
        } finally {
            // The connection goes back to HttpClient whether or not the page was indexed.
            get.releaseConnection();
            if (parser != null) {
                parser.close();
            }
        }
        return urlToIndex;
    }

    /** Makes what was added visible to searches. */
    public void commit() throws Exception {
        collection.refresh();
    }
}
