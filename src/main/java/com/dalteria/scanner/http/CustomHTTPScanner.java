/*
 * Fetches one URL over HTTP with Commons HttpClient, maps its Content-Type to a document type,
 * picks a parser for that type and writes the parsed fields into a dom4j XML document for
 * indexing. index(String) runs configureHttp, puts the URL on a fresh queue and calls indexQueue.
 * indexQueue retries up to three times, follows redirects by hand and passes each 200 response to
 * fetchDocument. fetchDocument reads the date, size and encoding headers. It keeps HTML bodies in
 * memory and copies other bodies to a temp file, then calls the eight-argument index, which builds
 * the XML. configureHttp must run before indexQueue, and the provider flag and sharedState are
 * static, so every instance shares them.
 */
package com.dalteria.scanner.http;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LanguageManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.aperture.ApertureAutoParser;
import com.dalteria.parser.excel.ExcelDocumentParser;
import com.dalteria.parser.html.HTMLDocumentParser;
import com.dalteria.parser.html.HTMLDocumentParser2;
import com.dalteria.parser.pdf.PDFDocumentParser;
import com.dalteria.parser.ppt.PPTDocumentParser;
import com.dalteria.parser.rtf.RTFDocumentParser;
import com.dalteria.parser.text.TextDocumentProcessor;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.parser.word.WordDocumentParser;
import com.dalteria.util.Constants;
import com.dalteria.util.Helper;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.collections.UnboundedFifoBuffer;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.regexp.RE;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Each instance holds the settings and HTTP setup for one collection. Only the provider flag and
 * sharedState are common to all instances.
 */
public class CustomHTTPScanner
{

    /**
     * The collection gives its settings (HTTP mode, multilingual and content options, field
     * boosts), its id, its name for log messages and its language code, and the code writes all of
     * these into each document.
     */
    private Collection collection;


    /**
     * Both loggers are looked up by name from the string table in each constructor. logger takes
     * the per-URL info lines and all fetch errors.
     */
    private SBLogger logger = null;
    private SBLogger debugLogger = null;


    /**
     * Static, so the first construction in the class loader installs the provider and later
     * instances skip it. setProvider sets it.
     */
    private static boolean providerInstalled = false;
    /**
     * Parser options keyed by doctype. index looks up a Properties object under the HTML doctype
     * key and passes it to the HTML parser. The constructor replaces this empty default with the
     * caller's table.
     */
    private Hashtable parserProperties = new Hashtable();
    /**
     * Settings read by key: basic-auth username and password, proxy host and proxy credentials,
     * and the user agent and accepted encoding sent with every request and passed to parsers.
     */
    private Properties settings = new Properties();


    // This is the shared HttpState across all threads
    private static HttpState sharedState = null;
    public static final String URI_HEX_ENCODING = "";

    /**
     * FIFO of pending entries, each a number followed by a URL. index(String) creates a new buffer
     * on every call, so no entries carry over between calls.
     */
    private UnboundedFifoBuffer urlQueue;


    /**
     * Stays null when no usable proxy is configured. When set, each request is executed through it
     * after its host is pointed at the page's host and port.
     */
    private HostConfiguration hostConfig = null;
    /**
     * configureHttp creates a new one on each call, and every HttpClient built in indexQueue
     * during that crawl gets it, so those clients share its single managed connection.
     */
    private SimpleHttpConnectionManager connectionManager = null;
    /**
     * configureHttp sets it to true when the collection's HTTP mode matches. Nothing in this class
     * sets it back to false, so it stays true for the instance. While true, each URL fetched is
     * logged at info level.
     */
    private boolean secureMode = false;

    /**
     * Lookup table used by index throughout the class for setting keys, header names, date
     * patterns, XML element and attribute names, and log text. The static block below fills it
     * once, when the class loads.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this class
    static
    {
        // Every entry is turned into a new char array. Each character is XORed with a key that
        // depends only on its position, and the result is interned.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // decoded has the same length as encoded, so each index into STRINGS refers to the same
        // position in this literal array.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int key;
                // The key cycles with period five. Positions 0, 5 and 10 use the first key,
                // positions 1, 6 and 11 the second, and so on. Positions 4, 9 and 14 fall to the
                // default case.
                switch (pos % 5)
                {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 37;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        // The array is assigned only after every entry has been processed, so the final field is
        // set exactly once with a complete table.
        STRINGS = decoded;
    }

    /**
     * Create a new Scanner. The Scanner is used to perform HTTP scanning.
     */
    public CustomHTTPScanner(Collection collection, Hashtable parserProperties, Properties settings)
    {

        // Provider installation happens before any field is set, so even the first instance's
        // HTTPS connections see the provider.
        if (!providerInstalled)
        {
            setProvider();
        }

        // The caller's parserProperties and settings replace the empty defaults from the field
        // initialisers. Only the references are stored.
        this.collection = collection;
        this.parserProperties = parserProperties;
        this.settings = settings;


        // Both constructors use the same two logger names from the table.
        logger = LogManager.getLogger(STRINGS[17]);
        debugLogger = LogManager.getLogger(STRINGS[18]);

    }


    /**
     * Create a new Scanner. The Scanner is used to perform HTTP scanning.
     */
    public CustomHTTPScanner(int id, Hashtable parserProperties, Properties settings)
    {


        // Same one-time provider check as the other constructor.
        if (!providerInstalled)
        {
            setProvider();
        }

        // Resolves the collection by id through the CollectionManager singleton. configureHttp and
        // index later read settings, name and language from whatever getCollection returns.
        CollectionManager cm = CollectionManager.getInstance();
        this.collection = cm.getCollection(id);
        this.parserProperties = parserProperties;
        this.settings = settings;


        logger = LogManager.getLogger(STRINGS[17]);
        debugLogger = LogManager.getLogger(STRINGS[18]);
    }

    /**
     * Registers the JSSE provider class imported from com.sun.net.ssl.internal.ssl with
     * java.security.Security and sets one JVM-wide system property from the table. It then records
     * the install in the static flag so constructors skip it afterwards. It is public, so a direct
     * call registers the provider again.
     */
    public void setProvider()
    {
        Security.addProvider(new Provider());
        System.setProperty(STRINGS[34], STRINGS[35]);

        providerInstalled = true;
    }

    /**
     * Prepares the HTTP setup for one crawl. It must run before indexQueue, which uses
     * connectionManager, hostConfig and secureMode set here.
     */
    private void configureHttp()
    {

        // Helper sets up HTTPS handling before any URL or client is built below.
        Helper.setHTTPSProtocol();

        // With sharedState cleared, the clients in indexQueue keep their own HttpState, which
        // holds the credentials set there.
        sharedState = null;

        // A missing HTTP-mode setting falls back to the table default. secureMode turns on only
        // when the mode equals STRINGS[9].
        String httpMode = collection.getSettings().getProperty(STRINGS[182]);
        if (httpMode == null)
        {
            httpMode = STRINGS[183];
        }

        if (httpMode.equals(STRINGS[9]))
        {
            secureMode = true;
        }

        // The proxy setting is parsed as a full URL, and only its host and port are used. The
        // .equals call below relies on this key being present in settings.
        String proxyHost = settings.getProperty(STRINGS[20]);

        if (!proxyHost.equals(""))
        {
            try
            {
                URL url = new URL(proxyHost);
                int portno = url.getPort();
                // URL.getPort returns -1 when no port is written, so a proxy URL without a port
                // uses 80, and one ending in :3128 uses 3128.
                if (portno == -1)
                    portno = 80;
                hostConfig = new HostConfiguration();

                hostConfig.setProxy(url.getHost(), portno);
            }
            catch (MalformedURLException e)
            {
                // A malformed proxy URL is only printed. hostConfig then keeps its earlier value,
                // which is null on a new instance, so requests go direct.
                e.printStackTrace();

            }
        }

        // A new manager on each call, so repeated index(String) calls start with fresh connection
        // handling.
        connectionManager = new SimpleHttpConnectionManager();
        // Replaces the JVM-wide default java.net Authenticator. This affects plain URL connections
        // such as the Last-Modified lookup in fetchDocument. indexQueue registers
        // GroupAbleAuthenticator entries with it, and an entry is removed after a successful
        // fetch.
        Authenticator.setDefault(new GroupAuthenticator());

    }


    /**
     * Drains urlQueue and returns the Document built for the last entry fetched. A final status
     * other than 200 returns null at once and leaves any later entries queued. An IOException or
     * IllegalArgumentException, including NumberFormatException from an id or a size header, ends
     * the drain and returns whatever doc holds at that point.
     */
    private Document indexQueue()
    {
        Document doc = null;
        int docid = 0;

        try
        {


            // Credentials and proxy settings are read once per drain, not per URL. The .equals
            // checks below rely on these keys being present.
            String username = settings.getProperty(STRINGS[13]);
            String authPassword = settings.getProperty(STRINGS[11]);


            String proxyHost = settings.getProperty(STRINGS[20]);
            String proxyUsername = settings.getProperty(STRINGS[26]);
            String proxyPassword = settings.getProperty(STRINGS[27]);


            while (!urlQueue.isEmpty())
            {

                String url = (String) urlQueue.remove();
                // Each entry is URL-decoded before the marker test and the split, so both see
                // decoded characters.
                url = URIUtil.decode(url);

                // The first branch handles entries where the STRINGS[22] marker appears after
                // position 0. The second token loses its first 12 characters, and a suffix literal
                // is added when the file-part check matches.
                if (url.indexOf(STRINGS[22]) > 0)
                {
                    StringTokenizer tokens = new StringTokenizer(url, "");
                    // docid is the leading number plus one, so an entry starting with 4 gives 5. A
                    // token that is not a number throws NumberFormatException, which the
                    // IllegalArgumentException catch at the end handles.
                    docid = Integer.parseInt(tokens.nextToken().trim()) + 1;
                    url = tokens.nextToken().trim().substring(12);
                    // If the remainder is not a valid URL, new URL throws MalformedURLException,
                    // an IOException, and this ends the whole drain.
                    String filepart = new URL(url).getFile();
                    if (filepart.indexOf("") <= 0)
                    {
                        url = url + "";
                    }
                }
                else
                {
                    // Plain entries use the same id rule, and the second token, trimmed, is the
                    // URL.
                    StringTokenizer tokens = new StringTokenizer(url, "");
                    docid = Integer.parseInt(tokens.nextToken().trim()) + 1;
                    url = tokens.nextToken().trim();

                }

                if (secureMode)
                    logger.info(collection.getName() + STRINGS[33] + url);

                HttpMethod httpget = null;

                // A new client for each URL, but all of them share connectionManager. The timeouts
                // are CollectionManager statics: the data timeout limits socket reads and the
                // connection timeout limits connecting.
                HttpClient httpclient = new HttpClient(connectionManager);

                // Support connection timeout and read timeout

                httpclient.setTimeout(CollectionManager.data_timeout);
                httpclient.setConnectionTimeout(CollectionManager.connection_timeout);

                // Enable authentication

                if (!username.equals("") && !authPassword.equals(""))
                {
                    // The basic credentials apply to any realm (null) on the page's host. The same
                    // pair is also registered for java.net connections to this URL.
                    httpclient.getState().setCredentials(null, new URL(url).getHost(), new UsernamePasswordCredentials(username, authPassword));
                    GroupAuthenticator.register(new GroupAbleAuthenticator(username, authPassword.toCharArray(), new URL(url)));
                }

                // Reuse the shared state when one is set

                if (sharedState != null)
                {
                    // When a shared state exists, it replaces the client's own state, including
                    // the credentials just set on it.
                    httpclient.setState(sharedState);
                }

                // Set the proxy server host and port, username and password

                if (!proxyHost.equals("") && (!proxyUsername.equals("") || !proxyPassword.equals("")))
                {
                    // Proxy credentials are attached only when a proxy host is set and at least
                    // one of the proxy username or password is non-empty. They are also registered
                    // with GroupAuthenticator for the proxy URL.
                    URL proxyUrl = new URL(proxyHost);
                    UsernamePasswordCredentials creds =
                            new UsernamePasswordCredentials(proxyUsername, proxyPassword);
                    httpclient.getState()
                            .setProxyCredentials(null,
                                    proxyUrl.getHost(),
                                    creds);

                    GroupAuthenticator.register(new GroupAbleAuthenticator(proxyUsername, proxyPassword.toCharArray(), proxyUrl));
                }

                RE pattern = new RE("");
                // URLs that the pattern does not match are re-escaped through the
                // commons-httpclient URI. A non-empty fragment is appended back after the escaped
                // form.
                if (!pattern.match(url))
                {
                    URI uri = new URI(url);
                    url = uri.getEscapedURI();
                    if (uri.getFragment() != null)
                    {
                        if (!uri.getFragment().equals(""))
                        {
                            url = url + "" + uri.getFragment();
                        }
                    }
                }


                String useragent = settings.getProperty(STRINGS[31]);
                String accEncoding = settings.getProperty(STRINGS[29]);

                // -1 means no response yet. The loop repeats until a real status arrives or three
                // attempts are used.
                int responseCode = -1;
                String lastError = "";
                int attempts = 0;

                // Failures and followed redirects both count as attempts. For example, a 301 to A,
                // a 302 to B and a 301 to C use all three attempts. The loop then exits with
                // responseCode -1, which is logged and returns null.
                while (responseCode == -1 && attempts < 3)
                {
                    try
                    {
                        // create a method object

                        httpget = new GetMethod(url);
                        httpget.addRequestHeader(STRINGS[23], useragent);
                        httpget.addRequestHeader(STRINGS[28], accEncoding);

                        // Redirects are followed by hand below, so each hop is logged and counted.
                        // Authentication stays on so the credentials set above are sent.
                        httpget.setFollowRedirects(false);
                        httpget.setDoAuthentication(true);
                        // execute the method

                        if (hostConfig == null)
                        {
                            responseCode = httpclient.executeMethod(httpget);
                        }
                        else
                        {
                            URL pageUrl = new URL(url);
                            int portno = pageUrl.getPort();
                            hostConfig.setHost(pageUrl.getHost(), portno);
                            responseCode = httpclient.executeMethod(hostConfig, httpget);
                        }
                        // Statuses 301, 302, 303 and 307 are treated as redirects.
                        if (responseCode == HttpStatus.SC_MOVED_PERMANENTLY || responseCode == HttpStatus.SC_MOVED_TEMPORARILY || responseCode == HttpStatus.SC_SEE_OTHER || responseCode == HttpStatus.SC_TEMPORARY_REDIRECT)
                        {

                            logger.error(collection.getName() + STRINGS[30] + url + STRINGS[21] + STRINGS[25]);
                            // Get the location header to find out where to redirect to
                            Header locationHeader = httpget.getResponseHeader(STRINGS[19]);
                            if (locationHeader != null)
                            {
                                // With a Location header, the URL becomes its value exactly as
                                // sent and responseCode goes back to -1. The connection is
                                // released so the next pass can fetch the new target on the single
                                // managed connection.
                                url = locationHeader.getValue();
                                responseCode = -1;
                                attempts++;
                                httpget.releaseConnection();
                                continue;
                            }

                            // Without a Location header, responseCode keeps the redirect status,
                            // so continue ends the loop and the status is reported as a failure
                            // below.
                            logger.error(collection.getName() + STRINGS[30] + url + STRINGS[21] + STRINGS[25]);
                            continue;
                        }

                    }

                    catch (HttpException e)
                    {
                        // lastError is logged before it is updated, so each message carries the
                        // text of the previous failure. The connection is released so the retry
                        // can reuse it.
                        logger.error(collection.getName() + STRINGS[30] + url + STRINGS[21] + lastError, e);
                        lastError = e.getMessage();
                        attempts++;
                        httpget.releaseConnection();
                    }


                    catch (HttpConnection.ConnectionTimeoutException e)
                    {
                        // A timeout counts as an attempt like any other failure, but its message
                        // uses a different fragment and the stack trace is also printed.
                        logger.error(collection.getName() + STRINGS[30] + url + STRINGS[24] + lastError, e);
                        attempts++;
                        httpget.releaseConnection();
                        e.printStackTrace();
                    }


                    catch (IOException e)
                    {
                        // Any other I/O failure also uses up an attempt and releases the
                        // connection before the retry.
                        logger.error(collection.getName() + STRINGS[30] + url + STRINGS[21] + lastError, e);
                        attempts++;
                        httpget.releaseConnection();
                    }


                }


                // Only status 200 is indexed. Any other final status, including -1 after three
                // failed attempts, goes to the else branch.
                if (responseCode == HttpStatus.SC_OK)
                {

                    // fetchDocument must run before releaseConnection because it reads the headers
                    // and body from httpget. Afterwards the authenticator entry for this URL is
                    // removed.
                    doc = fetchDocument(httpget, url, docid);
                    httpget.releaseConnection();
                    GroupAuthenticator.remove(new URL(url));

                }
                else
                {
                    logger.error(collection.getName() + STRINGS[30] + url + STRINGS[32] + responseCode);
                    httpget.releaseConnection();
                    // Returns at once, so no later queued entry is tried.
                    return null;
                }

            }
        }

        catch (IOException e)
        {
            // Both catches only print the error. The method then returns doc as it was last set,
            // which is null if no page was fetched.
            e.printStackTrace();
        }
        catch (IllegalArgumentException ie)
        {
            ie.printStackTrace();
        }


        // return the document index

        return doc;
    }


    /**
     * Fetch a document from the web and index it
     *
     * @param httpget The HTTP get used to retrieve the document
     * @param url     The URL to the document
     * @return The indexed document
     * @throws IOException If the page cannot be downloaded
     */
    private Document fetchDocument(HttpMethod httpget, String url, int docid)
            throws IOException
    {


        // The HTML branch returns early. Every other doctype goes through the temp-file branch at
        // the end.
        Document doc = null;
        long docsize = 0;
        long lastUpdatedTime = 0;
        String doctype;

        // charset starts at the table default. Non-HTML documents pass it to index unchanged.
        String charset = STRINGS[119];

        String contentType = "";
        // If the Content-Type header is missing, contentType stays empty and the gap is logged.
        // mapContentType then maps that value.
        Header contentTypeHeader = httpget.getResponseHeader(STRINGS[127]);

        if (contentTypeHeader != null)
        {
            contentType = contentTypeHeader.getValue().trim();
        }
        else
        {
            logger.info(collection.getName() + STRINGS[116] + url + STRINGS[128]);
        }

        // The doctype chooses the path below: the HTML doctype is read into memory, and every
        // other value is copied to a temp file.
        doctype = mapContentType(contentType);

        Header dateHeader = httpget.getResponseHeader(STRINGS[125]);


        if (dateHeader != null)
        {
            String dateStr = dateHeader.getValue();

            TimeZone tz = TimeZone.getTimeZone(STRINGS[78]);
            Calendar cal = GregorianCalendar.getInstance(tz);

            SimpleDateFormat format =
                    new SimpleDateFormat(
                            STRINGS[120], Locale.US);

            format.setLenient(false);
            format.setCalendar(cal);


            try
            {
                long ldConvertedTime = 0;

                String lastmodified = "";
                try
                {
                    // Last-Modified comes from a second, separate request made through java.net
                    // URLConnection, not from httpget's response. Any failure keeps it empty, and
                    // a null return is handled by the check below.
                    lastmodified = new URL(url).openConnection().getHeaderField(STRINGS[126]);
                }
                catch (Exception e)
                {
                    // Last Modified not available, keep 0
                }


                // If Last-Modified fails to parse, the ParseException also skips the Date parse
                // below, so lastUpdatedTime stays 0.
                if (lastmodified != null && !lastmodified.trim().equals(""))
                {
                    Date lDate = format.parse(lastmodified);
                    DateTime lDateTime = new DateTime(lDate);
                    ldConvertedTime = lDateTime.getMillis();


                }


                Date httpDate = format.parse(dateStr);
                DateTime httpDateTime = new DateTime(httpDate);
                LocalDate httpLDate = httpDateTime.toLocalDate();


                // The server date keeps its calendar day but takes the current time of day in the
                // JVM default zone. For example, a Date header on day D read at 14:05 gives day D
                // at 14:05.
                lastUpdatedTime = httpDateTime.toLocalDate().toDateTimeAtCurrentTime().getMillis();

                DateTimeZone tz2 = DateTimeZone.forTimeZone(tz);
                // This is today's date in the header time zone, compared below with the day the
                // server reported.
                DateTime httpCurrentDateTime = new DateTime(tz2);
                LocalDate httpCurrentLocalDate = httpCurrentDateTime.toLocalDate();


                // When the server date is today, use the Last-Modified time instead

                if (httpLDate.equals(httpCurrentLocalDate) && ldConvertedTime != 0)
                {
                    // Applies only when Last-Modified parsed to a non-zero value. Otherwise the
                    // day-based value from the Date header stays.
                    lastUpdatedTime = ldConvertedTime;
                }


            }
            catch (ParseException pe)
            {
                // If the Date header fails to parse, lastUpdatedTime stays 0, and index formats
                // that as the epoch instant.
                pe.printStackTrace();
            }
        }


        Header docHeader = httpget.getResponseHeader(STRINGS[122]);

        if (docHeader != null)
        {
            // The size header is parsed as a long, and without the header the size stays 0. A
            // value that is not a number throws NumberFormatException, which reaches indexQueue's
            // IllegalArgumentException catch.
            docsize = Long.parseLong(docHeader.getValue());
        }


        if (doctype.equals(STRINGS[85]))
        {
            String body = "";


            // contentCompressed is true only when the encoding header equals STRINGS[124] exactly.
            boolean contentCompressed = false;
            Header contentEncoding = httpget.getResponseHeader(STRINGS[118]);
            if (contentEncoding != null)
            {
                if (contentEncoding.getValue().equals(STRINGS[124]))
                {
                    contentCompressed = true;
                }
            }

            // A body with any other content encoding is left empty
            if (contentCompressed)
            {
                // Helper inflates the raw stream and decodes it with the default charset, because
                // the real charset is not known yet.
                body = Helper.deflateContent(httpget.getResponseBodyAsStream(), charset);
            }
            else if (contentEncoding == null)
            {
                // With no encoding header, the body is read through HttpClient's own string
                // decoding.
                body = httpget.getResponseBodyAsString();
            }


            // The charset named in the header wins. This line reads contentTypeHeader again, so
            // this path relies on the Content-Type header being present.
            charset = extractCharset(contentTypeHeader.getValue().trim());


            // Only when the header names no charset is the HTML itself inspected: first with
            // HTMLDocumentParser2, then with HTMLDocumentParser if that throws.
            if (charset.equals(""))
            {
                try
                {
                    charset = new HTMLDocumentParser2(body, STRINGS[119]).parseCharset();
                }
                catch (Exception e)
                {
                    charset = new HTMLDocumentParser(body, STRINGS[119]).parseCharset();
                }

                if (charset.equals(""))
                {
                    charset = STRINGS[119];
                }
                // For a detected charset other than the default, the body is re-decoded. Its
                // characters are turned back into bytes with the default charset and read again
                // with the detected one.
                if (!charset.equals(STRINGS[119]))
                {
                    body = new String(body.getBytes(STRINGS[119]), charset);
                }

            }

            // A page whose charset does not fit the collection's language is logged and skipped.
            // doc is still null here, so null is returned.
            if (!LanguageManager.getInstance().isCollectionLanguage(collection.getLanguageCode(), charset))
            {
                logger.info(collection.getName() + STRINGS[123] + url + STRINGS[117] + charset + STRINGS[121]);
                return doc;
            }

            // docsize is the size of the file
            if (docsize == 0)
            {
                // This fallback counts the characters of the decoded body, not bytes, so a page
                // with multi-byte characters reports less than its byte length.
                docsize = body.length();
            }

            // HTML is passed in memory with an empty file path.
            return index(doctype, contentType, body, url, "", lastUpdatedTime, docsize, charset);
        }

        else
        {
            // The body stream is copied to a temp file under the base path's temp folder. index
            // gets a file: URL built from the same folder.
            InputStream socketStream = httpget.getResponseBodyAsStream();

            String file = createTempDoc(socketStream);

            String realPath = CollectionManager.getRealBasePath();
            doc = index(doctype, contentType, "", url, (new File(realPath + File.separator + STRINGS[115] + File.separator + file)).toURI().toURL().toString(), lastUpdatedTime, docsize, charset);
            // The temp file is deleted after index returns, and the delete result is ignored.
            deleteTempDoc(file);

            return doc;
        }

    }

    /**
     * Returns the upper-cased text that follows the charset marker, or an empty string. The marker
     * must start after position 0, and the result begins 8 characters past the marker start. For
     * example, with the marker at index 10 the charset is everything from index 18, trimmed,
     * including any parameters after it.
     */
    public static String extractCharset(String contentType)
    {
        String charsetFound = "";

        contentType = contentType.toUpperCase().trim();
        String charSetPart = STRINGS[16];
        int indexFound = contentType.indexOf(charSetPart);
        if (indexFound > 0)
        {
            contentType = contentType.substring(indexFound + 8);
            charsetFound = contentType;
        }

        return charsetFound.trim();
    }


    /**
     * Maps a Content-Type value to a doctype by prefix. Branches are tested from top to bottom and
     * the first matching prefix wins, so a new entry must go above any broader prefix it overlaps.
     * If nothing matches, the initial value is returned, and index returns null when it finds no
     * parser for a doctype.
     */
    public static String mapContentType(String contentType)
    {
        String doctype = "";

        // Two prefixes lead to the HTML doctype STRINGS[85], which is the only doctype
        // fetchDocument keeps in memory.
        if (contentType.startsWith(STRINGS[179]))
        {
            doctype = STRINGS[85];
        }
        else if (contentType.startsWith(STRINGS[130]))
        {
            doctype = STRINGS[85];
        }
        else if (contentType.startsWith(STRINGS[149]))
        {
            doctype = STRINGS[68];
        }
        else if (contentType.startsWith(STRINGS[110]))
        {
            // Several prefixes collapse onto doctype STRINGS[40]. index then checks contentType
            // again and uses the Word parser only for prefix STRINGS[110], and AutoParser for the
            // rest.
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[178]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[156]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[175]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[165]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[110]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[131]))
        {
            doctype = STRINGS[40];
        }
        else if (contentType.startsWith(STRINGS[73]))
        {
            // Prefixes grouped under doctype STRINGS[56]. In index, only prefix STRINGS[73] gets
            // the Excel parser, and the others get AutoParser.
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[129]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[143]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[144]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[154]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[136]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[139]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[140]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[73]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[154]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[73]))
        {
            doctype = STRINGS[56];
        }
        else if (contentType.startsWith(STRINGS[66]))
        {
            // Prefixes grouped under doctype STRINGS[93]. In index, only prefix STRINGS[66] gets
            // the PowerPoint parser.
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[134]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[145]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[171]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[152]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[173]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[159]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[161]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[66]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[66]))
        {
            doctype = STRINGS[93];
        }
        else if (contentType.startsWith(STRINGS[110]))
        {
            doctype = STRINGS[38];
        }
        else if (contentType.startsWith(STRINGS[163]))
        {
            // STRINGS[71] is the doctype that index gives to TextDocumentProcessor, which reads
            // the temp file.
            doctype = STRINGS[71];
        }
        else if (contentType.startsWith(STRINGS[166]))
        {
            // All four prefixes for doctype STRINGS[61] end up with AutoParser in index.
            doctype = STRINGS[61];
        }
        else if (contentType.startsWith(STRINGS[141]))
        {
            doctype = STRINGS[61];
        }
        else if (contentType.startsWith(STRINGS[158]))
        {
            doctype = STRINGS[61];
        }
        else if (contentType.startsWith(STRINGS[155]))
        {
            doctype = STRINGS[61];
        }
        else if (contentType.startsWith(STRINGS[177]))
        {
            // Doctype STRINGS[65] is one of the two doctypes that index gives to
            // ApertureAutoParser instead of AutoParser.
            doctype = STRINGS[65];
        }
        else if (contentType.startsWith(STRINGS[142]))
        {
            doctype = STRINGS[65];
        }
        else if (contentType.startsWith(STRINGS[177]))
        {
            doctype = STRINGS[65];
        }
        else if (contentType.startsWith(STRINGS[142]))
        {
            doctype = STRINGS[65];
        }
        else if (contentType.startsWith(STRINGS[148]))
        {
            doctype = STRINGS[69];
        }
        else if (contentType.startsWith(STRINGS[148]))
        {
            doctype = STRINGS[41];
        }
        else if (contentType.startsWith(STRINGS[132]))
        {
            doctype = STRINGS[47];
        }
        else if (contentType.startsWith(STRINGS[167]))
        {
            doctype = STRINGS[54];
        }
        else if (contentType.startsWith(STRINGS[169]))
        {
            doctype = STRINGS[101];
        }
        else if (contentType.startsWith(STRINGS[168]))
        {
            doctype = STRINGS[83];
        }
        else if (contentType.startsWith(STRINGS[133]))
        {
            doctype = STRINGS[107];
        }
        else if (contentType.startsWith(STRINGS[151]))
        {
            doctype = STRINGS[51];
        }
        else if (contentType.startsWith(STRINGS[137]))
        {
            doctype = STRINGS[104];
        }
        else if (contentType.startsWith(STRINGS[157]))
        {
            doctype = STRINGS[43];
        }
        else if (contentType.startsWith(STRINGS[174]))
        {
            doctype = STRINGS[53];
        }
        else if (contentType.startsWith(STRINGS[150]))
        {
            doctype = STRINGS[92];
        }
        else if (contentType.startsWith(STRINGS[162]))
        {
            doctype = STRINGS[76];
        }
        else if (contentType.startsWith(STRINGS[164]))
        {
            // Doctype STRINGS[39] is the other doctype that index gives to ApertureAutoParser.
            doctype = STRINGS[39];
        }
        else if (contentType.startsWith(STRINGS[147]))
        {
            doctype = STRINGS[39];
        }
        else if (contentType.startsWith(STRINGS[135]))
        {
            doctype = STRINGS[86];
        }
        else if (contentType.startsWith(STRINGS[170]))
        {
            doctype = STRINGS[112];
        }
        else if (contentType.startsWith(STRINGS[176]))
        {
            doctype = STRINGS[60];
        }
        else if (contentType.startsWith(STRINGS[160]))
        {
            doctype = STRINGS[45];
        }
        else if (contentType.startsWith(STRINGS[138]))
        {
            doctype = STRINGS[82];
        }
        else if (contentType.startsWith(STRINGS[146]))
        {
            doctype = STRINGS[48];
        }
        else if (contentType.startsWith(STRINGS[153]))
        {
            doctype = STRINGS[80];
        }
        else if (contentType.startsWith(STRINGS[138]))
        {
            doctype = STRINGS[113];
        }
        else if (contentType.startsWith(STRINGS[146]))
        {
            doctype = STRINGS[79];
        }
        else if (contentType.startsWith(STRINGS[153]))
        {
            doctype = STRINGS[99];
        }
        else if (contentType.startsWith(STRINGS[172]))
        {
            doctype = STRINGS[100];
        }
        // Matching is case-sensitive on the trimmed header value. Because only the start is
        // compared, parameters after the media type do not affect the result.
        return doctype;

    }

    /**
     * A method to index the document and will be called from spider
     *
     * @param url The url to the document that should be indexed
     */
    public Document index(String url)
    {

        // Order matters: configureHttp sets the connection manager and proxy before indexQueue
        // uses them. The new queue means only this URL is fetched.
        configureHttp();
        urlQueue = new UnboundedFifoBuffer();

        // Add the page url to the queue and start scanning
        urlQueue.add(STRINGS[36] + url);

        // Returns the built document. It returns null on a final status other than 200, a language
        // mismatch or a doctype with no parser.
        return indexQueue();

    }

    /**
     * A method to index a document
     *
     * @param doctype         The document type
     * @param contentType     The content type in the web server header
     * @param body            The content body
     * @param url             The url to the document
     * @param filepath        The url of the downloaded temporary file
     * @param lastUpdatedTime The last updated time
     * @param docsize         The document size
     * @param charset         The charset of the document
     */
    public Document index(String doctype, String contentType, String body, String url, String filepath, long lastUpdatedTime, long docsize, String charset)
    {

        // The XML document is created before parsing starts, so it can be returned with the fields
        // written so far if a later step fails.
        org.dom4j.Document xdoc = DocumentHelper.createDocument();

        // The collection settings supply the boost attribute values written on the title,
        // keywords, text and description fields.
        Properties collSettings = collection.getSettings();

        DocumentParser parser = null;

        String useragent = settings.getProperty(STRINGS[31]);
        String accEncoding = settings.getProperty(STRINGS[29]);
        try
        {
            long startTime = System.currentTimeMillis();

            URL urlobj = new URL(url);

            // customHeaders repeats the user agent and accepted encoding for the file-based
            // parsers that take a URL.
            Properties customHeaders = new Properties();
            customHeaders.setProperty(STRINGS[23], useragent);
            customHeaders.setProperty(STRINGS[28], accEncoding);

            // The first chain handles HTML and the Office-style, RTF and text doctypes. File-based
            // parsers read the temp file through filepath. AutoParser is given the original page
            // URL, not the temp file.
            if (doctype.equals(STRINGS[85]))
            {

                // Fall back to the default HTML parser if the first one fails
                try
                {
                    parser = new HTMLDocumentParser2(body, charset, url);
                    // Both HTML parsers get the HTML doctype's entry from parserProperties. When
                    // that entry is missing, setProperty receives null.
                    parser.setProperty((Properties) parserProperties.get(STRINGS[85]));
                }
                catch (Exception e)
                {
                    parser = new HTMLDocumentParser(body, charset, url);
                    parser.setProperty((Properties) parserProperties.get(STRINGS[85]));
                }
            }
            else if (doctype.equals(STRINGS[68]))
            {

                parser = new PDFDocumentParser(new URL(filepath),
                        charset, customHeaders);
            }
            else if (doctype.equals(STRINGS[40]))
            {
                // Only the STRINGS[110] prefix gets the Word parser. Other prefixes mapped to this
                // doctype use AutoParser on the page URL.
                if (contentType.startsWith(STRINGS[110]))
                {

                    parser = new WordDocumentParser(new URL(filepath),
                            charset, customHeaders);


                }
                else
                {
                    parser = new AutoParser(urlobj);
                }

            }
            else if (doctype.equals(STRINGS[56]))
            {
                // Same split for spreadsheets: prefix STRINGS[73] reads the temp file, and the
                // rest use AutoParser.
                if (contentType.startsWith(STRINGS[73]))
                {

                    parser = new ExcelDocumentParser(new URL(filepath),
                            charset, customHeaders);


                }
                else
                {
                    parser = new AutoParser(urlobj);
                }

            }
            else if (doctype.equals(STRINGS[93]))
            {

                // Same split for presentations: prefix STRINGS[66] reads the temp file, and the
                // rest use AutoParser.
                if (contentType.startsWith(STRINGS[66]))
                {

                    parser = new PPTDocumentParser(new URL(filepath), charset, customHeaders);


                }
                else
                {
                    parser = new AutoParser(urlobj);
                }


            }
            else if (doctype.equals(STRINGS[38]))
            {

                parser = new RTFDocumentParser(new URL(filepath), charset, customHeaders);

            }
            else if (doctype.equals(STRINGS[71]))
            {

                parser = new TextDocumentProcessor(new URL(filepath),
                        charset, customHeaders);
            }
            else if (doctype.equals(STRINGS[61]))
            {
                parser = new AutoParser(urlobj);

            }

            // A second, separate chain. It starts with if, not else if, so it runs even when a
            // parser was chosen above, and a match here replaces that parser.
            if (doctype.equals(STRINGS[65]))
            {

                parser = new ApertureAutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[69]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[41]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[47]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[101]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[54]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[83]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[107]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[51]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[104]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[43]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[53]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[92]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[76]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[39]))
            {

                parser = new ApertureAutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[86]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[112]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[60]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[45]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[82]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[48]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[80]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[113]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[79]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[99]))
            {

                parser = new AutoParser(urlobj);

            }
            else if (doctype.equals(STRINGS[100]))
            {

                parser = new AutoParser(urlobj);

            }

            // A doctype that no branch matches leaves parser null and returns null instead of an
            // empty document.
            if (parser == null)
            {
                return null;
            }

            Element doc = xdoc.addElement(STRINGS[103]);

            String handle = urlobj.toString().toLowerCase();

            // The id field is the lower-cased URL. The session id is removed first when the
            // STRINGS[58] marker appears after position 0.
            if (handle.indexOf(STRINGS[58]) > 0)
            {
                urlobj = stripSessionId(urlobj);
            }
            handle = urlobj.toString().toLowerCase().trim();
            Element field = doc.addElement(STRINGS[98])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText(handle);


            // A canonical tag from the page is preferred. A null or blank result falls back to the
            // URL after session stripping, in its original case.
            handle = parser.parseCanonicalTags();

            if (handle == null)
            {
                field = doc.addElement(STRINGS[63])
                        .addAttribute(STRINGS[59], STRINGS[42])
                        .addText(urlobj.toString());
            }
            else
            {
                if (!handle.trim().equals(""))
                {
                    field = doc.addElement(STRINGS[63])
                            .addAttribute(STRINGS[59], STRINGS[42])
                            .addText(handle);
                }
                else
                {
                    field = doc.addElement(STRINGS[63])
                            .addAttribute(STRINGS[59], STRINGS[42])
                            .addText(urlobj.toString());
                }
            }

            handle = "" + collection.getCollectionID();

            field = doc.addElement(STRINGS[77])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText(handle);

            // The file name is taken from the stripped URL. Later it is compared with the title to
            // decide whether the combined text field repeats it.
            String fileName = Helper.getFilename(urlobj);

            field = doc.addElement(STRINGS[62])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText(fileName);


            // Dates are written with the table pattern in the table time zone. A lastUpdatedTime
            // of 0 is written as the epoch instant.
            TimeZone tz = TimeZone.getTimeZone(STRINGS[78]);
            Calendar cal = GregorianCalendar.getInstance(tz);
            Date time = new Date(lastUpdatedTime);
            DateFormat format =
                    new SimpleDateFormat(STRINGS[111], Locale.US);
            format.setCalendar(cal);
            String date = format.format(time);

            field = doc.addElement(STRINGS[109])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText("" + date);

            // The same last-updated date is written again under a second element with one extra
            // attribute.
            field = doc.addElement(STRINGS[105])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addAttribute(STRINGS[37], STRINGS[87])
                    .addText("" + date);


            // cal was created at the start of this method, so this field records the indexing
            // time, not the fetch time.
            date = format.format(cal.getTime());

            field = doc.addElement(STRINGS[114])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText("" + date);


            field = doc.addElement(STRINGS[64])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText("" + docsize);

            handle = parser.parseTitle();

            String doctitle = handle;

            // The title is trimmed only for the blank test. A blank title is replaced by the full
            // URL string.
            if (handle.trim().equals(""))
            {
                doctitle = url;
            }

            field = doc.addElement(STRINGS[44])
                    .addAttribute(STRINGS[59], STRINGS[42])
                    .addAttribute(STRINGS[49], "" + collSettings.getProperty(STRINGS[57]))
                    .addText(doctitle);


            String shortTitle = new String();
            // shortTitle keeps at most 35 characters: a 50-character title keeps its first 35, and
            // a 20-character one is kept whole.
            if (doctitle.length() > 35)
            {
                shortTitle = doctitle.substring(0, 35);
            }
            else
            {
                shortTitle = doctitle;
            }


            field = doc.addElement(STRINGS[74])
                    .addAttribute(STRINGS[59], STRINGS[88])
                    .addText("" + shortTitle);

            field = doc.addElement(STRINGS[46])
                    .addAttribute(STRINGS[59], STRINGS[42])
                    .addAttribute(STRINGS[49], "" + collSettings.getProperty(STRINGS[50]))
                    .addText(parser.parseKeywords());


            field = doc.addElement(STRINGS[72])
                    .addAttribute(STRINGS[59], STRINGS[42])
                    .addText(doctype);

            handle = doctype;

            // Only HTML documents get category fields. Every doctype gets its content from
            // parseContent.
            if (handle.equals(STRINGS[85]))
            {

                handle = "";

                ArrayList categories = parser.parseCategory();

                for (int i = 0; i < categories.size(); i++)
                {
                    String category = (String) categories.get(i);
                    String output = "";
                    // Each category string is split into a hierarchy. The first level is written
                    // as is, and each deeper level is appended to the path so far.
                    ArrayList catHierarchy = Helper.getCategories(category);
                    if (catHierarchy.size() > 0)
                    {
                        String ancestor = (String) catHierarchy.get(0);
                        field = doc.addElement(STRINGS[70])
                                .addAttribute(STRINGS[59], STRINGS[42])
                                .addText(ancestor);
                        field = doc.addElement(STRINGS[90])
                                .addAttribute(STRINGS[59], STRINGS[42])
                                .addText(ancestor);

                        field = doc.addElement(STRINGS[84])
                                .addAttribute(STRINGS[59], STRINGS[88])
                                .addText(ancestor);

                        if (catHierarchy.size() > 1)
                        {
                            for (int j = 1; j < catHierarchy.size(); j++)
                            {
                                String parentCategory = (String) catHierarchy.get(j);
                                field = doc.addElement(STRINGS[70])
                                        .addAttribute(STRINGS[59], STRINGS[42])
                                        .addText(parentCategory);

                                // For a hierarchy x, y, z, the path fields get x, then x joined
                                // with y, then that path joined with z. The plain-name element
                                // gets x, y and z separately.
                                output = ancestor + "" + parentCategory;
                                field = doc.addElement(STRINGS[90])
                                        .addAttribute(STRINGS[59], STRINGS[42])
                                        .addText(output);

                                field = doc.addElement(STRINGS[84])
                                        .addAttribute(STRINGS[59], STRINGS[88])
                                        .addText(output);

                                ancestor = output;
                            }
                        }
                    }
                }

                handle = parser.parseContent();


            }
            else
            {
                handle = parser.parseContent();


            }

            // Non-blank content is cleaned by Helper.validateText, and blank content is left as it
            // is.
            if (!handle.trim().equals(""))
            {
                handle = Helper.validateText(handle);
            }

            // When the title already equals the file name, the name is not repeated. Otherwise
            // title, file name and content are joined with single spaces. In the content, each
            // match of the STRINGS[102] regex becomes a space.
            if (doctitle.equals(fileName))
            {
                field = doc.addElement(STRINGS[67])
                        .addAttribute(STRINGS[49], "" + collSettings.getProperty(STRINGS[95]))
                        .addAttribute(STRINGS[59], STRINGS[96])
                        .addText(doctitle + " " + handle.replaceAll(STRINGS[102], " "));
            }
            else
            {
                field = doc.addElement(STRINGS[67])
                        .addAttribute(STRINGS[49], "" + collSettings.getProperty(STRINGS[95]))
                        .addAttribute(STRINGS[59], STRINGS[96])
                        .addText(doctitle + " " + fileName + " " + handle.replaceAll(STRINGS[102], " "));
            }


            String multilingual = collSettings.getProperty(STRINGS[75]);

            // A missing multilingual setting defaults to STRINGS[12]. The extra content copy is
            // written only when the setting equals STRINGS[9].
            if (multilingual == null)
            {
                multilingual = STRINGS[12];
            }

            if (multilingual.equals(STRINGS[9]))
            {
                field = doc.addElement(STRINGS[106])
                        .addAttribute(STRINGS[59], STRINGS[97])
                        .addText(handle);
            }

            String contentSetting = collSettings.getProperty(STRINGS[94]);

            // The defaults differ: the content setting defaults to STRINGS[12] and the field
            // setting to STRINGS[9]. The content field is written only when both equal STRINGS[9].
            if (contentSetting == null)
            {
                contentSetting = STRINGS[12];
            }

            String fieldSetting = collSettings.getProperty(STRINGS[108]);

            if (fieldSetting == null)
            {
                fieldSetting = STRINGS[9];
            }

            if (contentSetting.equals(STRINGS[9]) && fieldSetting.equals(STRINGS[9]))
            {
                field = doc.addElement(STRINGS[52])
                        .addAttribute(STRINGS[59], STRINGS[96])
                        .addText(handle);
            }

            String description = parser.parseDescription();

            if (!description.trim().equals(""))
            {
                // The description gets the same validateText cleaning as the content, and only
                // when it is not blank.
                description = Helper.validateText(description);
            }

            // Without a description, use the start of the content
            if (description.equals(""))
            {
                // For example, 300 characters of content give the first 256 plus the STRINGS[91]
                // suffix, and 200 characters are used whole.
                if (handle.length() > 256)
                {
                    description = handle.substring(0, 256) + STRINGS[91];
                }
                else
                {
                    description = handle;

                }
            }

            field = doc.addElement(STRINGS[81])
                    .addAttribute(STRINGS[59], STRINGS[42])
                    .addAttribute(STRINGS[49], "" + collSettings.getProperty(STRINGS[89]))
                    .addText(description);

            // The language field always holds the collection's language code, not a language
            // detected in the page.
            field = doc.addElement(STRINGS[55])
                    .addAttribute(STRINGS[59], STRINGS[42])
                    .addText(collection.getLanguageCode());


            long endTime = System.currentTimeMillis();

            parser.close();

        }

        catch (IOException ie)
        {
            // An IOException returns the document built so far. Other exceptions are printed and
            // also reach the final return, so callers can receive a partial document.
            return xdoc;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Runs on every exit after a parser was chosen, whether the method returns normally or
            // after either catch.
            if (parser != null)
                parser.close();
        }


        return xdoc;
    }


    /**
     * Removes one session-id parameter from a URL. STRINGS[186] is tried first, and STRINGS[184]
     * only if it is absent. Text from the marker up to the next delimiter is dropped and the
     * delimiter is kept: with the marker at 20 and the delimiter at 40, characters 20 to 39 go.
     * With no delimiter, everything from the marker on is dropped. If the result is not a valid
     * URL, the input is returned.
     */
    public static URL stripSessionId(URL url)
    {
        try
        {
            String one = STRINGS[186];
            String two = STRINGS[184];
            String urlId = url.toString().trim();

            // The marker's presence is tested on the lower-cased string, but start is then
            // searched for in the original case.
            int indexfound = urlId.toLowerCase().indexOf(one);
            if (indexfound > 0)
            {
                int start = urlId.indexOf(one);
                int end = urlId.indexOf("", start);
                if (end > 0)
                {
                    urlId = urlId.substring(0, start) + urlId.substring(end, urlId.length());
                }
                else
                {
                    // The STRINGS[185] delimiter is tried only when the first delimiter is not
                    // found after the marker.
                    end = urlId.indexOf(STRINGS[185], start);
                    if (end > 0)
                    {
                        urlId = urlId.substring(0, start) + urlId.substring(end, urlId.length());
                    }
                    else
                    {
                        urlId = urlId.substring(0, start);
                    }
                }
            }
            else
            {
                indexfound = urlId.toLowerCase().indexOf(two);
                if (indexfound > 0)
                {
                    int start = urlId.indexOf(two);
                    int end = urlId.indexOf("", start);
                    if (end > 0)
                    {
                        urlId = urlId.substring(0, start) + urlId.substring(end, urlId.length());
                    }
                    else
                    {
                        end = urlId.indexOf(STRINGS[185], start);
                        if (end > 0)
                        {
                            urlId = urlId.substring(0, start) + urlId.substring(end, urlId.length());
                        }
                        else
                        {
                            urlId = urlId.substring(0, start);
                        }
                    }
                }
            }
            url = new URL(urlId);
        }
        catch (MalformedURLException mf)
        {
        }

        return url;
    }

    /**
     * Copies the stream into a new temp file in the base path's temp folder, in 1 KB chunks, and
     * returns only the file name. Callers rebuild the full path from the same folder. Returns null
     * if any I/O step fails. On success, the input stream is closed here.
     */
    public String createTempDoc(InputStream inputstream)
    {
        String filename = null;
        try
        {
            String realPath = CollectionManager.getRealBasePath();
            File f = new File(realPath + File.separator + STRINGS[115]);
            File temp = File.createTempFile(STRINGS[180], STRINGS[181], f);
            FileOutputStream out = new FileOutputStream(temp);
            byte buf[] = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the > 0 test also stops the loop on a
            // zero-length read.
            while ((len = inputstream.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            inputstream.close();
            out.close();
            filename = temp.getName();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return filename;
    }

    /**
     * Builds the path the same way as createTempDoc and fetchDocument. Returns File.delete's
     * result, which is false when nothing was removed.
     */
    private boolean deleteTempDoc(String filename)
    {
        String realPath = CollectionManager.getRealBasePath();
        File file = new File(realPath + File.separator + STRINGS[115] + File.separator + filename);
        return file.delete();
    }

    // Util method for testing

    public static void main(String[] args)
    {
        try
        {

            // Collection.basePath is static, so this setting applies to every Collection in the
            // JVM, not only the one built below.
            Collection.basePath = STRINGS[14];

            HashSet urlList = new HashSet();

            // The collection is saved before scanning, so the constructor and index work with a
            // persisted collection.
            Collection collection = new Collection(1, Constants.HTTP, 100, STRINGS[7], STRINGS[8], urlList);
            collection.save();

            long time = System.currentTimeMillis();


            Properties settings = new Properties();
            // Settings are keyed from the string table, the same keys the fetch and index steps
            // read.
            settings.setProperty(STRINGS[2], STRINGS[4]);
            settings.setProperty(STRINGS[5], "");

            settings.setProperty(STRINGS[10], STRINGS[9]);


            settings.setProperty(STRINGS[0], STRINGS[12]);
            settings.setProperty(STRINGS[1], STRINGS[3]);
            settings.setProperty(STRINGS[6], "");


            settings.setProperty(STRINGS[13], "");
            settings.setProperty(STRINGS[11], "");


            // An empty Hashtable gives no parser options, so the HTML parser's setProperty
            // receives null.
            CustomHTTPScanner scanner = new CustomHTTPScanner(collection, new Hashtable(), settings);

            // The document returned by index is not kept.
            scanner.index(STRINGS[15]);
            System.currentTimeMillis();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
