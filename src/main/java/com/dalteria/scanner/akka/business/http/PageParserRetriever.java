package com.dalteria.scanner.akka.business.http;

import com.dalteria.index.Collection;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.scanner.akka.to.http.BotExclusion;
import com.dalteria.scanner.akka.to.http.PageStore;
import com.dalteria.scanner.akka.to.http.Spider;
import com.dalteria.scanner.http.sitemap.Sitemap;
import com.dalteria.scanner.http.sitemap.SitemapParser;
import com.dalteria.scanner.http.sitemap.SitemapUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public class PageParserRetriever {

    private SBLogger logger = null;
    private SBLogger secondaryLogger = null;
    private Collection collection = null;
    private boolean useProxy = false;
    private boolean scannerOptionA = false;
    private boolean scannerOptionB = false;
    private boolean followsitemap; // Follow sitemap of robots.txt
    private boolean sitemapAllowed = true;
    private HostConfiguration hostConfiguration;
    private int maxDepth;
    private Properties requestHeaders = null;
    private Hashtable<String, ArrayList<Sitemap>> sitemapsByUrl = new Hashtable<String, ArrayList<Sitemap>>();

    public boolean isFollowsitemap() {
		return followsitemap;
	}

	public void setFollowsitemap(boolean followsitemap) {
		this.followsitemap = followsitemap;
	}

	public PageParserRetriever(Collection collection) {
        this.collection = collection;
        initConfig();
    }

    private void initConfig() {

        logger = LogManager.getLogger(lookupStrings[5]);
        secondaryLogger = LogManager.getLogger(lookupStrings[1]);

        if (this.collection.getAllowRootFilters().size() == 0) {
            for (int i = 0; i < this.collection.getRootURLs().size(); i++) {
                String url = (String) this.collection.getRootURLs().get(i);
                this.collection.getAllowRootFilters().add(url.trim() + lookupStrings[6]);
            }
        }
        maxDepth = Integer.parseInt(collection.getScannerSettings().getProperty(lookupStrings[7]));
        PageStore.maxDepth = maxDepth;
        if (collection.getScannerSettings().getProperty(lookupStrings[8]).equals(lookupStrings[10])) {
            scannerOptionA = true;
        }

        if (collection.getScannerSettings().getProperty(lookupStrings[12]).equals(lookupStrings[10])) {
            scannerOptionB = true;
        }

        if (collection.getScannerSettings().getProperty(lookupStrings[13]).equals(lookupStrings[10])) {
            this.followsitemap = true;
        } else {
            this.followsitemap = false;
        }

        String proxyEnabled = collection.getSettings().getProperty(lookupStrings[4]);
        if (proxyEnabled == null) {
            proxyEnabled = lookupStrings[11];
        }

        if (proxyEnabled.equals(lookupStrings[10])) {
            useProxy = true;
        }

        String proxySettings = collection.getScannerSettings().getProperty(lookupStrings[3]);
        String requestAgent = collection.getScannerSettings().getProperty(lookupStrings[2]);
        requestHeaders = new Properties();
        requestHeaders.setProperty(lookupStrings[14], proxySettings);
        requestHeaders.setProperty(lookupStrings[9], requestAgent);
    }


    public BotExclusion loadBotExclusion(String siteUrl, HttpClient client)
            throws IOException {
        int statusCode = -1;
        int errorcount = 0;
        BotExclusion botExclusion = new BotExclusion();
        URL siteURL = new URL(siteUrl);

        URL robotFile = new URL(siteURL.getProtocol(), siteURL.getHost(), siteURL.getPort(), lookupStrings[20]);
        String URIString = robotFile.toString();

        HttpMethod method = new GetMethod(URIString);
        method.setFollowRedirects(true);

        Header header = new Header();
        header.setName(lookupStrings[14]);
        header.setValue(collection.getScannerSettings().getProperty(lookupStrings[3]));
        method.addRequestHeader(header);
        while ((statusCode == -1) && (errorcount < 3)) {
            try {
                if (hostConfiguration == null)
                    statusCode = client.executeMethod(method);
                else {
                    URL url = new URL(siteUrl);
                    int port = url.getPort();
                    hostConfiguration.setHost(url.getHost(), port);
                    statusCode = client.executeMethod(hostConfiguration, method);
                }

            } catch (HttpException he) {
                logger.error(lookupStrings[26]);
                logger.error(lookupStrings[22] + he.getMessage());

            } catch (IOException ie) {
                logger.error(lookupStrings[18]);
                logger.error(lookupStrings[22] + ie.getMessage());
            }
            if (statusCode == -1)
                errorcount++;
        }
        if (errorcount == 3) {
            logger.error(lookupStrings[19]);
        }

        if (statusCode == 200) {
            StringBuilder robotText = new StringBuilder();
            String line;
            String pageContent = method.getResponseBodyAsString();
            StringReader sreader = new StringReader(pageContent);
            method.releaseConnection();
            BufferedReader reader = new BufferedReader(sreader);
            while ((line = reader.readLine()) != null) {
                robotText.append(" " + line);
                line = line.trim();
                if (line.length() < 1)
                    continue;
                if (line.charAt(0) == '#')
                    continue;
                int index = line.indexOf(':');
                if (index == -1)
                    continue;
                String elementType = line.substring(0, index);
                String elementPath = line.substring(index + 1).trim();

                if (elementType.equalsIgnoreCase(lookupStrings[21])) {
                    if (sitemapAllowed) {
                        botExclusion.setSiteMap_available(true);
                        botExclusion.addSiteMapURL(new URL(new URL(URIString), elementPath), new URL(siteUrl));
                    }
                }

            }
            List<String> parsedEntries = extractRobotUrls(robotText.toString());
            for (String path : parsedEntries) {
                if (!path.equals("")) {
                    URL url = new URL(new URL(URIString), path);
                    if (!IndexerHelper.isExcluded(url.toString(), botExclusion.getAllExcludedElements()))
                        botExclusion.addExcludeElement(url.toString());

                }
            }
        } else {
            method.releaseConnection();
        }
        if (sitemapAllowed && !botExclusion.isSitemap_available()) {
            URL sitemapURL = new URL(siteURL.getProtocol(), siteURL.getHost(), siteURL.getPort(), lookupStrings[17]);
            URIString = sitemapURL.toString();
            method = new GetMethod(URIString);
            method.setFollowRedirects(true);
            Enumeration e = requestHeaders.propertyNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String value = requestHeaders.getProperty(name);
                method.addRequestHeader(name, value);
            }
            statusCode = -1;
            try {
                if (hostConfiguration == null) {
                    method.addRequestHeader(lookupStrings[14], collection.getScannerSettings()
                            .getProperty(lookupStrings[3]));
                    statusCode = client.executeMethod(method);
                } else {
                    URL url = new URL(siteUrl);
                    int port = url.getPort();
                    hostConfiguration.setHost(url.getHost(), port);
                    statusCode = client.executeMethod(hostConfiguration, method);
                }
            } catch (HttpException he) {
                logger.error(lookupStrings[25]);
                logger.error(lookupStrings[22] + he.getMessage());
            } catch (IOException ie) {
                logger.error(lookupStrings[23]);
                logger.error(lookupStrings[22] + ie.getMessage());
            }
            if (statusCode == 200) {
                botExclusion.setSiteMap_available(true);
                botExclusion.addSiteMapURL(sitemapURL, new URL(siteUrl));
            }
            method.releaseConnection();
        }
        return botExclusion;
    }

    /**
     * Builds the spider for the given exclusion and, when sitemaps are followed,
     * adds the URLs of the parsed sitemaps.
     */
    public Spider getURLsToSpider(BotExclusion botExclusion) {
        Spider spider = new Spider(botExclusion.getUrlToIndex());
        spider.setAllBotExclusionElements(botExclusion.getAllExcludedElements());
        if (followsitemap) {

            if (botExclusion.isSitemap_available()) {
                if (!botExclusion.getSitemapurls_from_robot().isEmpty()) {
                    ArrayList<Sitemap> sitemaps = new ArrayList<Sitemap>();
                    for (Map.Entry<URL, URL> entry : botExclusion.getSitemapurls_from_robot().entrySet()) {
                        Sitemap sitemap = new Sitemap(entry.getKey().toString(), entry.getValue().toString());
                        if (!sitemap.isSitemapValid()) {
                            continue;
                        }
                        SitemapParser sitemapparser = new SitemapParser(sitemap);
                        Sitemap parsedsitemap = sitemapparser.getParsedSiteMap();
                        spider.addSitemap_availability(botExclusion.getUrlToIndex().getURL(), true);
                        sitemaps.add(parsedsitemap);
                    }
                    sitemapsByUrl.put(botExclusion.getUrlToIndex().getURL(), sitemaps);
                }
            } else {
                spider.addSitemap_availability(botExclusion.getUrlToIndex().getURL(), false);
            }

            logger.info(lookupStrings[29]);
            spider.addSitemap_availability(lookupStrings[28], false);

            if (spider.getSitemap_availability(botExclusion.getUrlToIndex().getURL()) != null
                    && spider.getSitemap_availability(botExclusion.getUrlToIndex().getURL())) {
                ArrayList<Sitemap> parsedSitemaps = sitemapsByUrl.get(botExclusion.getUrlToIndex().getURL());
                for (Sitemap parsedSitemap : parsedSitemaps) {
                    List<SitemapUrl> sitemapUrls = parsedSitemap.getSitemap_urls();
                    for (SitemapUrl sitemapUrl : sitemapUrls) {
                        spider.addUrl(lookupStrings[27] + sitemapUrl.getLocation());
                    }
                }
            }
        }
        return spider;
    }

    /**
     * Extract entries from Robot.txt
     */
    private List<String> extractRobotUrls(String robotText) {
        String text = robotText;
        int startIndex = text.indexOf(this.collection.getScannerSettings().getProperty(lookupStrings[3]));
        if (startIndex != -1) {
            int endIndex = text.indexOf(lookupStrings[16], startIndex + 1);
            if (endIndex != -1) {
                text = text.substring(startIndex, endIndex);
            } else {
                text = text.substring(startIndex, text.length());
            }
        } else {
            startIndex = text.indexOf(lookupStrings[15], startIndex);
            if (startIndex != -1) {
                int endIndex = text.indexOf(lookupStrings[16], startIndex + 1);
                if (endIndex != -1) {
                    text = text.substring(startIndex, endIndex);
                } else {
                    text = text.substring(startIndex, text.length());
                }
            }
        }
        return parseEntries(text);
    }

    /**
     * Parse all the Entries of URLS to Exclude
     */
    private static List<String> parseEntries(String robotText) {
        String[] words = robotText.split(" ");
        List<String> entries = new ArrayList<String>();
        if (words.length > 0) {
            for (int i = 0; i < words.length; i++) {
                if ((i + 1 < words.length) && words[i].equals(lookupStrings[0])) {
                    if (!words[i - 1].equals("")) {
                        if (!words[i + 1].equals(lookupStrings[0])) {
                            String path = words[i + 1].trim();
                            entries.add(path);
                        } else {
                            entries.add("");
                        }
                    }
                }
            }
        }
        return entries;
    }

    private static final String[] lookupStrings;

    static {
        String decodedString = "";
        String decodingkey = "\u0075\u0007\u0037\u0076\u003a";
        int decodingkeylength = decodingkey.length();
        int fs = 0;
        lookupStrings = new String[30];
        for (int i = fs; i < lookupStrings.length; i++) {
            char[] array = decodedString.toCharArray();
            int l = array.length;
            for (int k = 0; k < l; k++) {
                array[k] ^= decodingkey.charAt(k % decodingkeylength);
            }
            decodedString = new String(array).intern();
            switch (fs) {
                case (0):
                    fs = 1;
                    lookupStrings[0] = decodedString;
                    decodedString = "";
                    break;
                case (1):
                    fs = 2;
                    lookupStrings[1] = decodedString;
                    decodedString = "";
                    break;
                case (2):
                    fs = 3;
                    lookupStrings[2] = decodedString;
                    decodedString = "";
                    break;
                case (3):
                    fs = 4;
                    lookupStrings[3] = decodedString;
                    decodedString = "";
                    break;
                case (4):
                    fs = 5;
                    lookupStrings[4] = decodedString;
                    decodedString = "";
                    break;
                case (5):
                    fs = 6;
                    lookupStrings[5] = decodedString;
                    decodedString = "";
                    break;
                case (6):
                    fs = 7;
                    lookupStrings[6] = decodedString;
                    decodedString = "";
                    break;
                case (7):
                    fs = 8;
                    lookupStrings[7] = decodedString;
                    decodedString = "";
                    break;
                case (8):
                    fs = 9;
                    lookupStrings[8] = decodedString;
                    decodedString = "";
                    break;
                case (9):
                    fs = 10;
                    lookupStrings[9] = decodedString;
                    decodedString = "";
                    break;
                case (10):
                    fs = 11;
                    lookupStrings[10] = decodedString;
                    decodedString = "";
                    break;
                case (11):
                    fs = 12;
                    lookupStrings[11] = decodedString;
                    decodedString = "";
                    break;
                case (12):
                    fs = 13;
                    lookupStrings[12] = decodedString;
                    decodedString = "";
                    break;
                case (13):
                    fs = 14;
                    lookupStrings[13] = decodedString;
                    decodedString = "";
                    break;
                case (14):
                    fs = 15;
                    lookupStrings[14] = decodedString;
                    decodedString = "";
                    break;
                case (15):
                    fs = 16;
                    lookupStrings[15] = decodedString;
                    decodedString = "";
                    break;
                case (16):
                    fs = 17;
                    lookupStrings[16] = decodedString;
                    decodedString = "";
                    break;
                case (17):
                    fs = 18;
                    lookupStrings[17] = decodedString;
                    decodedString = "";
                    break;
                case (18):
                    fs = 19;
                    lookupStrings[18] = decodedString;
                    decodedString = "";
                    break;
                case (19):
                    fs = 20;
                    lookupStrings[19] = decodedString;
                    decodedString = "";
                    break;
                case (20):
                    fs = 21;
                    lookupStrings[20] = decodedString;
                    decodedString = "";
                    break;
                case (21):
                    fs = 22;
                    lookupStrings[21] = decodedString;
                    decodedString = "";
                    break;
                case (22):
                    fs = 23;
                    lookupStrings[22] = decodedString;
                    decodedString = "";
                    break;
                case (23):
                    fs = 24;
                    lookupStrings[23] = decodedString;
                    decodedString = "";
                    break;
                case (24):
                    fs = 25;
                    lookupStrings[24] = decodedString;
                    decodedString = "";
                    break;
                case (25):
                    fs = 26;
                    lookupStrings[25] = decodedString;
                    decodedString = "";
                    break;
                case (26):
                    fs = 27;
                    lookupStrings[26] = decodedString;
                    decodedString = "";
                    break;
                case (27):
                    fs = 28;
                    lookupStrings[27] = decodedString;
                    decodedString = "";
                    break;
                case (28):
                    fs = 29;
                    lookupStrings[28] = decodedString;
                    decodedString = "";
                    break;
                case (29):
                    lookupStrings[29] = decodedString;
                    decodedString = "";
                    break;
            }
        }
    }
}
