package com.dalteria.scanner.http.sitemap;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Sitemap Parser parses the XML document of a fetched Sitemap object, either
 * as a URL set or as a sitemap index.
 * </p>
 * 
 */
public class SitemapParser {

    private Sitemap sitemap = null;

    private ArrayList<URL> urls = null;

    private boolean sitemapValid = true;

    /**
     * @param sitemap invokes Parser for individual Sitemap
     */
    public SitemapParser(Sitemap sitemap) {
        this.sitemap = sitemap;
    }

    /**
     * This method parses the sitemap object stored in this instance according
     * to its type and adds the URLs found to the stored Sitemap. A sitemap of
     * unknown type is marked as invalid.
     * 
     * @return result of parsing, false for an unknown sitemap type
     */
    public boolean parseSitemap() {
        boolean flag = Sitemap.flag;
        boolean parsedStatus = false;
        // with the shared flag set, only whether the sitemap is a URL set is reported
        if (flag)
            return sitemap.getSitemap_type().equalsIgnoreCase(strings[1]);
        if (sitemap.getSitemap_type().equalsIgnoreCase(strings[1]))
            parsedStatus = parseUrlSet();
        else if (sitemap.getSitemap_type().equalsIgnoreCase(strings[0]))
            parsedStatus = parseSitemapIndex();
        else {
            parsedStatus = false;
            sitemapValid = false;
        }
        return parsedStatus;
    }

    /**
     * @return valid or invalid if Sitemap is parsed correctly then valid else
     *         invalid
     */
    public boolean isSitemapValid() {
        return sitemapValid;
    }

    /**
     * Parses the stored sitemap and returns it.
     * 
     * @return Sitemap object
     */
    public Sitemap getParsedSiteMap() {
        parseSitemap();
        return sitemap;
    }

    /**
     * This method reads XML Url sets and parse the XML and store the data in form
     * sitemap object.
     */
    private boolean parseUrlSet() {
        boolean flag = Sitemap.flag;
        NodeList sitemapList = sitemap.getSitemap_doc().getElementsByTagName(strings[10]);
        // with the shared flag set, nothing is parsed and only the parity of the entry count is reported
        if (flag)
            return (sitemapList.getLength() & 1) != 0;

        for (int i = 0; i < sitemapList.getLength(); i++) {
            Node node = sitemapList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element sitemapNode = (Element) node;
                String location = getElementText(sitemapNode, strings[5]);
                String changeFreq = getElementText(sitemapNode, strings[9]);
                String priority = getElementText(sitemapNode, strings[7]);
                String lastMod = getElementText(sitemapNode, strings[6]);
                SitemapUrl sitemapUrl;
                if (Sitemap.isURLValid(sitemap.getBase_url().toString(), location)) {
                    sitemapUrl = new SitemapUrl(location, changeFreq, priority, lastMod);
                    sitemap.addSitemapUrl(sitemapUrl);
                } else {
                    System.err.println(
                            strings[4] + location + strings[8] + sitemap.toString());
                }
            }
        }

        if (sitemapList.getLength() > 0) {
            sitemap.setUrlsfetched(true);
            sitemap.isSitemapEmpty();
        }

        return true;
    }

    /**
     * This method returns the trimmed text of the first child element with the
     * given tag name.
     * 
     * @param sitemapNode
     * @param tagName
     * @return the text, or null if the element or its text is missing
     */
    private String getElementText(Element sitemapNode, String tagName) {
        boolean flag = Sitemap.flag;
        Element name = (Element) sitemapNode.getElementsByTagName(tagName).item(0);
        if (!flag && name == null) {
            return null;
        }
        NodeList childNames = name.getChildNodes();
        if (!flag && childNames.item(0) == null) {
            return null;
        }
        return childNames.item(0).getNodeValue().trim();
    }

    /**
     * This method reads sitemap indexes, parses each referenced sitemap and
     * adds its URLs to the stored sitemap object.
     * 
     * @return
     */
    private boolean parseSitemapIndex() {
        boolean flag = Sitemap.flag;
        NodeList sitemapList = sitemap.getSitemap_doc().getElementsByTagName(strings[2]);
        // with the shared flag set, nothing is parsed and only the parity of the entry count is reported
        if (flag)
            return (sitemapList.getLength() & 1) != 0;

        for (int i = 0; i < sitemapList.getLength(); i++) {
            Node node = sitemapList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element sitemapNode = (Element) node;
                String location = getElementText(sitemapNode, strings[5]);
                Sitemap childSitemap = null;
                if (Sitemap.isURLValid(sitemap.getBase_url().toString(), location)) {
                    childSitemap = new Sitemap(location, sitemap.getBase_url().toString());
                } else {
                    System.err.println(strings[4] + location + strings[3] + sitemap.toString());
                    continue;
                }
                SitemapParser sitemapParser = new SitemapParser(childSitemap);
                childSitemap = sitemapParser.getParsedSiteMap();
                for (SitemapUrl childUrl : childSitemap.getSitemap_urls())
                    sitemap.addSitemapUrl(childUrl);

            }
        }
        if (sitemapList.getLength() > 0) {
            sitemap.setUrlsfetched(true);
            sitemap.isSitemapEmpty();
        }
        return true;
    }

    private static final String[] strings;
    static {
        String[] table = new String[11];
        String[] slot = table;
        int index = 0;
        String encoded = "";
        int phase = -1;
        while (true) {
            int prevPhase = phase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            char[] chars1 = chars;
            for (int k = 0; length > k; k++) {
                char[] chars2 = chars1;
                int pos = k;
                char ch = chars2[pos];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars2[pos] = (char) (ch ^ key);
            }
            String text = new String(chars1).intern();
            int len = length;
            switch (prevPhase) {
                case 0:
                    slot[index] = text;
                    slot = table;
                    index = 2;
                    encoded = "";
                    phase = 1;
                    continue;
                case 1:
                    slot[index] = text;
                    slot = table;
                    index = 3;
                    encoded = "";
                    phase = 2;
                    continue;
                case 2:
                    slot[index] = text;
                    slot = table;
                    index = 4;
                    encoded = "";
                    phase = 3;
                    continue;
                case 3:
                    slot[index] = text;
                    slot = table;
                    index = 5;
                    encoded = "";
                    phase = 4;
                    continue;
                case 4:
                    slot[index] = text;
                    slot = table;
                    index = 6;
                    encoded = "";
                    phase = 5;
                    continue;
                case 5:
                    slot[index] = text;
                    slot = table;
                    index = 7;
                    encoded = "";
                    phase = 6;
                    continue;
                case 6:
                    slot[index] = text;
                    slot = table;
                    index = 8;
                    encoded = "";
                    phase = 7;
                    continue;
                case 7:
                    slot[index] = text;
                    slot = table;
                    index = 9;
                    encoded = "";
                    phase = 8;
                    continue;
                case 8:
                    slot[index] = text;
                    slot = table;
                    index = 10;
                    encoded = "";
                    phase = 9;
                    continue;
                case 9:
                    slot[index] = text;
                    strings = table;
                    break;
                default:
                    slot[index] = text;
                    slot = table;
                    index = 1;
                    encoded = "";
                    phase = 0;
                    continue;
            }
            break;
        }
    }

}
