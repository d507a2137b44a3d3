/*
 * Fetches the page or file behind one syndication feed entry over HTTP and turns it into a JSON
 * document that is handed to the collection. The constructor runs configure once to read proxy,
 * credential and header settings. index calls processFeed, which sends a GET with up to three
 * attempts and follows Location redirects itself, then passes a 200 response to handleResponse.
 * handleResponse filters by format, age, declared size and charset, keeps the body as a string or
 * spools it to a temporary file, and calls indexDocument, which picks a parser by format and
 * builds the fields. Header names, setting keys, field names and log texts all come from the
 * static strings table.
 */
package com.dalteria.scanner.akka.business.feed;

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
import com.dalteria.scanner.akka.to.feed.FeedToIndex;
import com.dalteria.scanner.http.GroupAbleAuthenticator;
import com.dalteria.scanner.http.GroupAuthenticator;
import com.dalteria.util.Helper;
import com.sun.syndication.feed.synd.SyndEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.regexp.RE;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * An instance holds one collection's HTTP settings, fixed at construction, and a single
 * SimpleHttpConnectionManager that every HttpClient made in processFeed shares.
 */
public class FeedIndexer {

    /**
     * Supplies every setting this class reads and receives each finished document through
     * addDocument.
     */
    private Collection collection;
    private Hashtable settingsTable;
    /**
     * Set by configure when the collection setting matches the enabling value; when true,
     * indexDocument logs the URL before parsing and the resolved date after it.
     */
    private boolean verbose = false;

    /**
     * Compiled into a pattern in processFeed; links that do not match it are escaped through the
     * commons-httpclient URI class before they are fetched.
     */
    public final static String URI_HEX_ENCODING = "";

    /**
     * Created once in configure and passed to each new HttpClient, so connections are managed by
     * one shared object rather than one per entry.
     */
    private SimpleHttpConnectionManager connectionManager;
    /**
     * Stays null unless the proxy URL parses; when set, processFeed overwrites its target host
     * before each request, so it is mutable state shared across calls.
     */
    private HostConfiguration hostConfig;
    private int jvm = 0;
    /**
     * The general log for progress and fetch errors; errorLogger receives only the failures caught
     * in indexDocument, which are also written here.
     */
    private SBLogger logger = null;
    private SBLogger errorLogger = null;
    /**
     * When both username and password are non-empty, processFeed installs them for the host of
     * each fetched link.
     */
    private String username;
    private String password;
    /**
     * Proxy credentials are installed only when proxyUrl is non-empty and at least one of these
     * two is non-empty.
     */
    private String proxyUsername;
    private String proxyPassword;
    private String proxyUrl;
    /**
     * Sent as request headers on every GET and copied into the header properties handed to the
     * parsers that read a URL.
     */
    private String userAgent;
    private String referrer;



    /**
     * All settings are read here, once per instance, so later changes to the collection's scanner
     * settings are not seen by this indexer.
     */
    public FeedIndexer(Collection collection,Hashtable settingsTable) {

        this.collection = collection;
        this.settingsTable = settingsTable;

        configure();

    }

    /**
     * Reads the scanner settings into fields; proxyUrl, the credentials and the proxy credentials
     * are later compared with equals without a null check, so those keys must be present, and an
     * empty value means the feature is unused.
     */
    private void configure() {

        jvm = Helper.getJVM();
        logger = LogManager.getLogger(strings[90]);
        errorLogger = LogManager.getLogger(strings[87]);
        // Adds one default entry when the list is empty, so after construction the allow-root
        // filter list has at least one entry.
        if (collection.getAllowRootFilters().size() == 0) {
            collection.getAllowRootFilters().add(strings[91]);
        }

        // A missing verbose setting falls back to the default value, which is then compared with
        // the enabling value.
        String val = collection.getSettings().getProperty(strings[88]);
        if(val == null) val=strings[85];

        if(val.equals(strings[61])){
            verbose = true;
        }



        // Only a non-empty proxy URL is parsed; on a MalformedURLException the stack trace is
        // printed and hostConfig stays null, so requests go out directly.
        proxyUrl = collection.getScannerSettings().getProperty(strings[92]);
        if (!proxyUrl.equals("")) {
            try {
                URL url = new URL(proxyUrl);
                int proxyPort = url.getPort();
                // getPort returns -1 when the URL names no port, so a proxy URL without a port
                // gets port 80, while one naming port 3128 keeps 3128.
                if (proxyPort == -1) proxyPort = 80;
                hostConfig = new HostConfiguration();
                hostConfig.setProxy(url.getHost(), proxyPort);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        connectionManager = new SimpleHttpConnectionManager();
        // Replaces the JVM-wide default java.net Authenticator, which affects every java.net
        // connection in the process, not only this instance's requests.
        Authenticator.setDefault(new GroupAuthenticator());

        username = collection.getScannerSettings().getProperty(strings[84]);
        password = collection.getScannerSettings().getProperty(strings[86]);
        proxyUsername = collection.getScannerSettings().getProperty(strings[83]);
        proxyPassword = collection.getScannerSettings().getProperty(strings[82]);
        userAgent = collection.getScannerSettings().getProperty(strings[81]);


        // The referrer, like userAgent, is added as a header even when empty, on each attempt and
        // for each URL-based parser.
        referrer = collection.getScannerSettings().getProperty(strings[89]);

    }

    /**
     * Has an empty body; documents reach the collection one at a time inside indexDocument, so
     * callers gain nothing by calling this.
     */
    public void commit(){

    }

    /**
     * Returns true whenever processFeed returns, whether or not the entry was fetched and indexed,
     * because processFeed catches its own I/O and argument errors.
     */
    public Object index(FeedToIndex feedToIndex){
        processFeed(feedToIndex);
        return true;
    }

    /**
     * Resolves the entry's link, prepares a client, fetches with a bounded retry loop and passes a
     * 200 response on; every other final status is logged and the link's authenticator entry is
     * dropped.
     */
    private void processFeed(FeedToIndex feedToIndex){

        try {
            SyndEntry entry = feedToIndex.getActualFeedToIndex();
            // The link is passed through Helper.stripTags before use; indexDocument does the same
            // to entry.getLink() again, including any link written back by the redirect handling
            // below.
            String link = Helper.stripTags(entry.getLink());

            // A new client per entry, sharing the instance's connection manager; both timeouts
            // come from static values on CollectionManager.
            HttpClient httpclient = new HttpClient(connectionManager);
            httpclient.setTimeout(CollectionManager.data_timeout);
            httpclient.setConnectionTimeout(CollectionManager.connection_timeout);
            if (!username.equals("") && !password.equals("")) {
                // A null realm scopes the credentials to the link's host for any realm; the same
                // pair is also registered with GroupAuthenticator for connections made through
                // java.net, which use the default Authenticator set in configure.
                httpclient.getState().setCredentials(
                        null, new URL(link).getHost(),
                        new UsernamePasswordCredentials(username, password));
                GroupAuthenticator.register(new GroupAbleAuthenticator(username,password.toCharArray(),new URL(link)));
            }


            // Runs after the credentials above, so a supplied state replaces the state they were
            // placed in; from then on the client only holds the credentials of the supplied state.
            if(feedToIndex.getHttpState() != null){
                httpclient.setState(feedToIndex.getHttpState());
            }


            // Proxy credentials are scoped to the proxy host with a null realm and, like the site
            // credentials, also registered with GroupAuthenticator under the proxy URL.
            if (!proxyUrl.equals("") && (!proxyUsername.equals("") || !proxyPassword.equals(""))){


                URL url = new URL(this.proxyUrl);

                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyUsername, proxyPassword);

                String proxyHost = url.getHost();
                httpclient.getState().setProxyCredentials(null, proxyHost, credentials);

                GroupAuthenticator.register(new GroupAbleAuthenticator(proxyUsername,proxyPassword.toCharArray(),url));
            }

            RE uriReg = new RE(URI_HEX_ENCODING);

            // Links the pattern does not match are parsed as a commons-httpclient URI and replaced
            // by their escaped form; matching links are fetched as they stand.
            if(!uriReg.match(link)){
                org.apache.commons.httpclient.URI uri = new org.apache.commons.httpclient.URI(link);
                link = uri.getEscapedURI();
            }

            HttpMethod method = null;

            // -1 marks the absence of a final status; the loop runs until a real status arrives or
            // the attempt limit is hit.
            int statusCode = -1;

            String errorMsg = "";
            int retryCount = 0;
            // Redirects and failures both count toward this limit: three redirects in a row raise
            // retryCount to 3, the next pass breaks with statusCode still -1, and that value takes
            // the error branch below.
            int retryLimit = 3;

            while(statusCode == -1){
                try {

                    // Checked inside the try so that a break leaves statusCode at -1 or at the
                    // last redirect code it was reset from.
                    if(retryCount >= retryLimit) break;
                    // A fresh GetMethod is made on each attempt because the previous one has been
                    // released; redirect statuses that still reach this code are handled by hand
                    // below.
                    method = new GetMethod(link);
                    method.addRequestHeader(strings[20],userAgent);
                    method.addRequestHeader(strings[42], referrer);
                    method.setFollowRedirects(true);
                    method.setDoAuthentication(true);
                    if (hostConfig == null) {
                        statusCode = httpclient.executeMethod(method);
                    } else {
                        // With a proxy, the shared host configuration is pointed at the current
                        // link's host and port before each execution, so a redirect to another
                        // host is sent to the right target.
                        URL url = new URL(link);
                        hostConfig.setHost(url.getHost(), url.getPort());
                        statusCode = httpclient.executeMethod(hostConfig, method);
                    }

                    // For 301, 302, 303 and 307 the Location value replaces the link as given,
                    // without the escaping above, and is written back into the entry so
                    // indexDocument sees the final URL; the connection is released before the next
                    // attempt.
                    if((statusCode == HttpStatus.SC_MOVED_PERMANENTLY) || (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) || (statusCode == HttpStatus.SC_SEE_OTHER) || (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
                        Header locationHeader = method.getResponseHeader(strings[110]);
                        if (locationHeader != null) {
                            link = locationHeader.getValue();
                            statusCode = -1;
                            entry.setLink(link);
                            retryCount++;
                            method.releaseConnection();
                        } else {
                            // A redirect without a Location header is only logged; statusCode
                            // keeps the redirect code, so the loop ends and the error branch runs.
                            logger.error(collection.getName() + strings[51] + link + strings[107] + strings[109]);
                        }
                    }
                } catch (HttpException e) {
                    // HttpException is a subclass of IOException, so it must be caught first; both
                    // paths count an attempt and release the connection before the loop tries
                    // again.
                    logger.error(collection.getName() + strings[51] + link + strings[107] + errorMsg, e);
                    errorMsg = e.getMessage();
                    retryCount++;
                    method.releaseConnection();
                } catch (IOException e) {
                    logger.error(collection.getName() + strings[51] + link + strings[107] + errorMsg, e);
                    retryCount++;
                    method.releaseConnection();
                }
            }

            // Only an exact 200 goes on to indexing; any other code, including other 2xx codes, is
            // logged as an error.
            if (statusCode == 200) {


                handleResponse(method,"", entry);

            } else {
                logger.error(collection.getName() + strings[51] + link + strings[108] + statusCode);
                method.releaseConnection();
                // Drops the GroupAuthenticator entry for the final link, which after redirects may
                // differ from the one registered above.
                GroupAuthenticator.remove(new URL(link));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Decides whether a fetched response is indexed and in what form: text for the one format
     * handled from memory, a temporary file for all others; processFeed passes an empty rssUrl.
     */
    private void handleResponse(HttpMethod method,String rssUrl,SyndEntry entry) throws IOException {

        // Zero means no date was resolved; indexDocument checks for this value.
        long contentPublishedDate = 0l;
        long contentLength = 0;

        // The default charset, used both for reading the body and as the fallback when no charset
        // can be found.
        String charset = strings[101];

        String contentTypeWithSemicolon = "";
        String content = "";

        String temporaryFile = "";

        Header contentType = method.getResponseHeader(strings[94]);

        // Without a Content-Type header the type string stays empty, and the format is derived
        // from that empty string.
        if (contentType != null) {
            contentTypeWithSemicolon = contentType.getValue().trim();
        } else {
            logger.info(collection.getName() + strings[97] + entry.getLink() + strings[98]);
        }

        String format = IndexerHelper.getFormat(contentTypeWithSemicolon);

        // Only formats that have an entry in the collection's format properties are processed; any
        // other format falls through to the info log at the end.
        if ((this.collection.getFormatProperties().containsKey(format))) {
            TimeZone timeZone = TimeZone.getTimeZone(strings[56]);
            Calendar calendar = GregorianCalendar.getInstance(timeZone);


            // An entry with no published date is given the current time, so it always passes the
            // age filter below.
            Date publishedDate = entry.getPublishedDate();

            if (publishedDate == null) publishedDate = new Date();

            if (publishedDate != null) {

                calendar.setTime(publishedDate);

                int year = calendar.get(Calendar.YEAR);

                // Adds 2000 to years below 99, so a year read as 8 is stored as 2008; 99 itself is
                // left as it is because the test is strict.
                if (year < 99) year = 2000 + year;

                calendar.set(Calendar.YEAR, year);


                contentPublishedDate = calendar.getTime().getTime();


                // The maximum age in days is parsed with no default, so a missing or non-numeric
                // value ends the entry through the IllegalArgumentException catch in processFeed.
                int maxDaysProperty = Integer.parseInt(collection.getScannerSettings().
                        getProperty(strings[106]));

                // -1 turns the age filter off; with 30, the cutoff is the current time minus 30
                // days, and any entry published before the cutoff returns here without a log line.
                if(maxDaysProperty != -1){
                    Calendar currentCalendar = GregorianCalendar.getInstance(timeZone);
                    currentCalendar.add(Calendar.DAY_OF_MONTH, - maxDaysProperty);

                    if (currentCalendar.after(calendar)) {
                        return;
                    }
                }

            }

            Header contentLengthHeader = method.getResponseHeader(strings[104]);



            // The size limit applies only when the server sends Content-Length; the setting is
            // either the no-limit value or a size in kilobytes, so 500 allows up to 512000 bytes
            // and a larger body is skipped silently.
            if (contentLengthHeader != null) {
                contentLength = Long.parseLong(contentLengthHeader.getValue());
                String
                        writeAttachments = collection.getScannerSettings().
                        getProperty(strings[95]);


                if (!writeAttachments.equals(
                        strings[93])) {
                    long maxSize = Integer.parseInt(writeAttachments) * 1024;
                    if (contentLength > maxSize) return;
                }


            }


            // False only for the format at strings[21], the same key indexDocument sends to the
            // HTML parsers; that format is read into memory, every other format is spooled to
            // disk.
            boolean isDocument = !format.equals(strings[21]);

            // When a Content-Encoding header is present, only the matching value decodes the body
            // through Helper.deflateContent; any other encoding value leaves content empty.
            if (!isDocument) {
                Header contentEncoding = method.getResponseHeader(strings[103]);
                if (contentEncoding != null) {
                    if (contentEncoding.getValue().equals(strings[96])) {
                        content = Helper.deflateContent(method.getResponseBodyAsStream(), charset);
                    }
                } else {
                    content = method.getResponseBodyAsString();
                }
                // The charset is taken from the Content-Type value first; only when that yields an
                // empty string is the page itself asked for its charset.
                charset = IndexerHelper.getCharset(contentType.getValue().trim());
                if (charset.equals("")) {

                    // HTMLDocumentParser2 is tried first, and HTMLDocumentParser is used if
                    // constructing or running it throws.
                    try {
                        HTMLDocumentParser2 htmlParser = new HTMLDocumentParser2(content, strings[101]);
                        charset = htmlParser.parseCharset();
                    } catch (Exception e) {
                        HTMLDocumentParser htmlParser = new HTMLDocumentParser(content, strings[101]);
                        charset = htmlParser.parseCharset();
                    }
                    if (charset.equals(""))
                        charset = strings[101];

                    // The body was decoded with the default charset, so it is encoded back with
                    // that charset and the bytes are decoded with the detected one, without
                    // fetching the page again.
                    if (!charset.equals(strings[101])) {
                        content = new String(content.getBytes(strings[101]), charset);
                    }

                }

                // The charset must be accepted for the collection's language code; otherwise the
                // entry is logged and skipped.
                boolean isValidLocale = LanguageManager.getInstance().isCollectionLanguage(collection.getLanguageCode(), charset);

                if (!isValidLocale) {
                    logger.info(collection.getName() + strings[99] + entry.getLink() + strings[102] + charset + strings[105]);
                    return;
                }


                // Without a Content-Length header, the length becomes the decoded character count,
                // not a byte count.
                if (contentLength == 0) {
                    contentLength = content.length();
                }


                // The document URL is empty here because the HTML parsers work from content
                // itself.
                indexDocument(format, contentTypeWithSemicolon, content, "", rssUrl, entry, contentPublishedDate, contentLength, charset);


            } else {

                // The body is copied to a uniquely named file under the base path; its file URL
                // becomes documentUrl for the parsers that read from a URL, while content stays
                // empty.
                temporaryFile = createTempDoc(method.getResponseBodyAsStream());

                String attachmentPath = CollectionManager.getRealBasePath() + File.separator +
                        strings[80] + File.separator + temporaryFile;


                indexDocument(
                        format, contentTypeWithSemicolon, content,
                        new File(attachmentPath).toURI().toURL().toString(),
                        rssUrl, entry, contentPublishedDate, contentLength, charset);

                // Runs after indexDocument returns; indexDocument catches its own exceptions, so a
                // parse failure still reaches this deletion.
                deleteTempDoc(temporaryFile);

            }

            return;
        }

        logger.info(collection.getName() + strings[99] + entry.getLink() + strings[100]);

    }

    /**
     * Chooses a parser by format, builds one JSON document from feed metadata and parsed text, and
     * adds it to the collection; a format without a branch leaves the parser null, and then
     * nothing is indexed or logged.
     */
    private void indexDocument(String contentFormat, String contentTypeWithSemicolon,
                               String content, String documentUrl, String rssUrl, SyndEntry entry,
                               long contentPublishedDate, long contentLength, String charset) {

        DocumentParser documentParser = null;
        Properties settings = collection.getSettings();

        // An XML document that gets a content element only when the thumbnail cache setting is on;
        // it is cleared after the document is added and is not read anywhere else here.
        Document log = DocumentHelper.createDocument();

        try {

            long parseStartTime = System.currentTimeMillis();

            String linkUrl = entry.getLink();
            linkUrl = Helper.stripTags(linkUrl);
            // The entry link, already replaced by the last redirect target in processFeed, becomes
            // the document's identity and the source that AutoParser and ApertureAutoParser are
            // given.
            URL linkDocumentURL = new URL(linkUrl);


            // Headers for the parsers that open documentUrl themselves, matching those sent on the
            // original GET.
            Properties httpHeaders = new Properties();
            httpHeaders.setProperty(strings[20],userAgent);
            httpHeaders.setProperty(strings[42], referrer);



            if(verbose) {
                logger.info(collection.getName() + strings[32]
                        + linkDocumentURL.toString() + strings[31]);
            }

            // Despite its name, this flag holds whether the most recent format comparison matched,
            // and it is reassigned at every step of the chain below.
            boolean isHTMLDocument = (contentFormat.equals(strings[21]));
            if (isHTMLDocument) {

                try {

                    // Parses the in-memory content with the link as its base and applies the
                    // format's own properties; any exception falls back to HTMLDocumentParser with
                    // the same inputs.
                    documentParser = new HTMLDocumentParser2(content, charset, entry.getLink());
                    documentParser.setProperty((Properties) this.collection.getFormatProperties().
                                get(strings[21]));
                }catch(Exception e) {
                    documentParser = new HTMLDocumentParser(content, charset, entry.getLink());
                    documentParser.setProperty((Properties) this.collection.getFormatProperties().
                                get(strings[21]));

                }


            } else {
                isHTMLDocument = contentFormat.equals(strings[63]);
                if (isHTMLDocument) {
                    // PDFDocumentParser reads the temporary file through documentUrl rather than
                    // the network.
                    documentParser = new PDFDocumentParser(new URL(documentUrl), charset, httpHeaders);
                } else {
                    isHTMLDocument = contentFormat.equals(strings[37]);
                    if (isHTMLDocument) {
                        // For this format and the next two, a specific parser is used only when
                        // the content type starts with the expected prefix; otherwise AutoParser
                        // is given the entry link instead of the temporary file.
                        if (contentTypeWithSemicolon.startsWith(strings[59]))
                            documentParser = new WordDocumentParser(new URL(documentUrl), charset, httpHeaders);
                        else
                            documentParser = new AutoParser(linkDocumentURL);
                    } else {
                        isHTMLDocument = contentFormat.equals(strings[68]);
                        if (isHTMLDocument) {
                            if (contentTypeWithSemicolon.startsWith(strings[22]))
                                documentParser = new ExcelDocumentParser(new URL(documentUrl), charset, httpHeaders);
                            else
                                documentParser = new AutoParser(linkDocumentURL);
                        } else {
                            isHTMLDocument = contentFormat.equals(strings[24]);
                            if (isHTMLDocument) {
                                if (contentTypeWithSemicolon.startsWith(strings[10]))
                                    documentParser = new PPTDocumentParser(new URL(documentUrl), charset, httpHeaders);
                                else
                                    documentParser = new AutoParser(linkDocumentURL);
                            } else {
                                isHTMLDocument = contentFormat.equals(strings[3]);
                                if (isHTMLDocument) {
                                    // RTFDocumentParser and, in the next branch,
                                    // TextDocumentProcessor read the temporary file through
                                    // documentUrl.
                                    documentParser = new RTFDocumentParser(new URL(documentUrl), charset, httpHeaders);
                                } else {
                                    isHTMLDocument = contentFormat.equals(strings[40]);
                                    if (isHTMLDocument) {
                                        documentParser = new TextDocumentProcessor(new URL(documentUrl), charset, httpHeaders);
                                    } else {
                                        // Every remaining format maps to AutoParser on the entry
                                        // link, except the keys at strings[13] and strings[45],
                                        // which use ApertureAutoParser.
                                        isHTMLDocument = contentFormat.equals(strings[17]);
                                        if (isHTMLDocument) {
                                            documentParser = new AutoParser(linkDocumentURL);
                                        } else {
                                            isHTMLDocument = contentFormat.equals(strings[13]);
                                            if (isHTMLDocument) {
                                                documentParser = new ApertureAutoParser(linkDocumentURL);
                                            } else {
                                                isHTMLDocument = contentFormat.equals(strings[44]);
                                                if (isHTMLDocument) {
                                                    documentParser = new AutoParser(linkDocumentURL);
                                                } else {
                                                    isHTMLDocument = contentFormat.equals(strings[72]);
                                                    if (isHTMLDocument) {
                                                        documentParser = new AutoParser(linkDocumentURL);
                                                    } else {
                                                        isHTMLDocument = contentFormat.equals(strings[9]);
                                                        if (isHTMLDocument) {
                                                            documentParser = new AutoParser(linkDocumentURL);
                                                        } else {
                                                            isHTMLDocument = contentFormat.equals(strings[23]);
                                                            if (isHTMLDocument) {
                                                                documentParser = new AutoParser(linkDocumentURL);
                                                            } else {
                                                                isHTMLDocument = contentFormat.equals(strings[5]);
                                                                if (isHTMLDocument) {
                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                } else {
                                                                    isHTMLDocument = contentFormat.equals(strings[70]);
                                                                    if (isHTMLDocument) {
                                                                        documentParser = new AutoParser(linkDocumentURL);
                                                                    } else {
                                                                        isHTMLDocument = contentFormat.equals(strings[14]);
                                                                        if (isHTMLDocument) {
                                                                            documentParser = new AutoParser(linkDocumentURL);
                                                                        } else {
                                                                            isHTMLDocument = contentFormat.equals(strings[26]);
                                                                            if (isHTMLDocument) {
                                                                                documentParser = new AutoParser(linkDocumentURL);
                                                                            } else {
                                                                                isHTMLDocument = contentFormat.equals(strings[19]);
                                                                                if (isHTMLDocument) {
                                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                                } else {
                                                                                    isHTMLDocument = contentFormat.equals(strings[36]);
                                                                                    if (isHTMLDocument) {
                                                                                        documentParser = new AutoParser(linkDocumentURL);
                                                                                    } else {
                                                                                        isHTMLDocument = contentFormat.equals(strings[45]);
                                                                                        if (isHTMLDocument) {
                                                                                            documentParser = new ApertureAutoParser(linkDocumentURL);
                                                                                        } else {
                                                                                            isHTMLDocument = contentFormat.equals(strings[30]);
                                                                                            if (isHTMLDocument) {
                                                                                                documentParser = new AutoParser(linkDocumentURL);
                                                                                            } else {
                                                                                                isHTMLDocument = contentFormat.equals(strings[53]);
                                                                                                if (isHTMLDocument) {
                                                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                                                } else {
                                                                                                    isHTMLDocument = contentFormat.equals(strings[6]);
                                                                                                    if (isHTMLDocument) {
                                                                                                        documentParser = new AutoParser(linkDocumentURL);
                                                                                                    } else {
                                                                                                        isHTMLDocument = contentFormat.equals(strings[27]);
                                                                                                        if (isHTMLDocument) {
                                                                                                            documentParser = new AutoParser(linkDocumentURL);
                                                                                                        } else {
                                                                                                            isHTMLDocument = contentFormat.equals(strings[76]);
                                                                                                            if (isHTMLDocument) {
                                                                                                                documentParser = new AutoParser(linkDocumentURL);
                                                                                                            } else {
                                                                                                                isHTMLDocument = contentFormat.equals(strings[41]);
                                                                                                                if (isHTMLDocument) {
                                                                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                                                                } else {
                                                                                                                    isHTMLDocument = contentFormat.equals(strings[65]);
                                                                                                                    if (isHTMLDocument) {
                                                                                                                        documentParser = new AutoParser(linkDocumentURL);
                                                                                                                    } else {
                                                                                                                        isHTMLDocument = contentFormat.equals(strings[29]);
                                                                                                                        if (isHTMLDocument) {
                                                                                                                            documentParser = new AutoParser(linkDocumentURL);
                                                                                                                        } else {
                                                                                                                            isHTMLDocument = contentFormat.equals(strings[49]);
                                                                                                                            if (isHTMLDocument) {
                                                                                                                                documentParser = new AutoParser(linkDocumentURL);
                                                                                                                            } else {
                                                                                                                                isHTMLDocument = contentFormat.equals(strings[1]);
                                                                                                                                if (isHTMLDocument) {
                                                                                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                                                                                } else {
                                                                                                                                    isHTMLDocument = contentFormat.equals(strings[54]);
                                                                                                                                    if (isHTMLDocument) {
                                                                                                                                        documentParser = new AutoParser(linkDocumentURL);
                                                                                                                                    } else {
                                                                                                                                        isHTMLDocument = contentFormat.equals(strings[33]);
                                                                                                                                        if (isHTMLDocument) {
                                                                                                                                            documentParser = new AutoParser(linkDocumentURL);
                                                                                                                                        } else {
                                                                                                                                            isHTMLDocument = contentFormat.equals(strings[64]);
                                                                                                                                            if (isHTMLDocument) {
                                                                                                                                                documentParser = new AutoParser(linkDocumentURL);
                                                                                                                                            } else {
                                                                                                                                                isHTMLDocument = contentFormat.equals(strings[52]);
                                                                                                                                                if (isHTMLDocument) {
                                                                                                                                                    documentParser = new AutoParser(linkDocumentURL);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when some branch chose a parser; for an unlisted format this block is
            // skipped and the method returns without logging.
            if (documentParser != null) {

                XContentBuilder documentBuilder = XContentFactory.jsonBuilder().startObject();
                String docUrlForElement = linkDocumentURL.toString().toLowerCase();
                // The session ID is removed only when the lowercased URL contains the marker after
                // its first character; a match at position 0 is left alone.
                if (docUrlForElement.indexOf(strings[15]) > 0) {
                    linkDocumentURL = IndexerHelper.removeSessionID(linkDocumentURL);
                }

                // The lowercased, trimmed URL is both a field and the key passed to addDocument,
                // so links that differ only in letter case map to one key.
                docUrlForElement = linkDocumentURL.toString().toLowerCase().trim();

                documentBuilder.field(strings[46], docUrlForElement);

                documentBuilder.field(strings[35], linkDocumentURL.toString());
                documentBuilder.field(strings[34], "" + collection.getCollectionID());
                documentBuilder.field(strings[4], "" + collection.getName());

                // The filename is stored as its own field and reused below to build the combined
                // text field.
                String fileName = Helper.getFilename(linkDocumentURL);
                documentBuilder.field(strings[18], fileName);

                TimeZone timeZone = TimeZone.getTimeZone(strings[56]);
                Calendar calendar = GregorianCalendar.getInstance(timeZone);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strings[38],
                                                                         Locale.US);
                simpleDateFormat.setCalendar(calendar);
                simpleDateFormat.setTimeZone(timeZone);


                // A zero publication date falls back to the current time, but only for this date
                // value, which is used just in the verbose log.
                Date date = new Date(contentPublishedDate);
                if (contentPublishedDate == 0) {
                    date = calendar.getTime();
                }

                String dateAsString = simpleDateFormat.format(date);
                // Built from contentPublishedDate directly, so a zero value would give the epoch;
                // the same string goes into two fields in the zone named at strings[67].
                DateTime pubDate = new DateTime(contentPublishedDate).withZone(DateTimeZone.forID(strings[67]));
                documentBuilder.field(strings[47],pubDate.toString());

                documentBuilder.field(strings[48],pubDate.toString());

                if(verbose) {
                    logger.info(collection.getName() + strings[51] + linkDocumentURL.toString() + strings[58] + date);
                }



                Date currentDate = GregorianCalendar.getInstance(timeZone).getTime();
                dateAsString = simpleDateFormat.format(currentDate);

                // The crawl date is the current moment in the same zone as the publication date.
                DateTime crawlDate = new DateTime().withZone(DateTimeZone.forID(strings[67]));
                documentBuilder.field(strings[43], "" + crawlDate.toString());

                documentBuilder.field(strings[16], "" + contentLength);

                // The feed title is used unless it is blank, in which case the parser supplies
                // one.
                String title = entry.getTitle();
                if (title.trim().equals("")) {
                    title = documentParser.parseTitle();
                }

                // XML entities are unescaped before HTML ones, so a title holding
                // &amp;lt;b&amp;gt; becomes &lt;b&gt; and then <b>, and Helper.stripTags runs on
                // the real tags.
                title = Helper.stripTags(StringEscapeUtils.unescapeHtml(
                        StringEscapeUtils.unescapeXml(title)));

                documentBuilder.field(strings[0], title);
                String allowAlphaNumericInsideTitlesInFilter = "";


                // Keeps the first 35 characters for the filter field: a 50-character title keeps
                // characters 0 to 34, and a shorter title is stored whole.
                if (title.length() > 35) {
                    allowAlphaNumericInsideTitlesInFilter = title.substring(0, 35);
                } else {
                    allowAlphaNumericInsideTitlesInFilter = title;
                }

                documentBuilder.field(strings[77],
                                      allowAlphaNumericInsideTitlesInFilter);
                documentBuilder.field(strings[60], documentParser.parseKeywords());
                documentBuilder.field(strings[62], contentFormat);

                // The parser's text replaces the raw content; Helper.validateText runs only on
                // text that is not blank.
                content = documentParser.parseContent();
                boolean isEmpty = content.trim().equals("");
                if (!isEmpty) {
                    content = Helper.validateText(content);
                }

                // The combined search text is the title, then the filename unless it equals the
                // title, then the content with matches of the strings[12] pattern turned into
                // spaces.
                if (title.equals(fileName))
                    documentBuilder.field(strings[66], title + " " + content.replaceAll(strings[12], " "));
                else {
                    documentBuilder.field(strings[66], title + " " + fileName + " " + content.replaceAll(strings[12], " "));
                }

                // A missing setting falls back to the default value; only the enabling value adds
                // the content as an extra field.
                String removeDuplicateContent = settings.getProperty(strings[71]);
                if (removeDuplicateContent == null) removeDuplicateContent = strings[55];
                if (removeDuplicateContent.equals(strings[61])) {
                    documentBuilder.field(strings[69],content);
                }

                // When enabled, stores an MD5 hex digest of the final content as a field; this is
                // separate from the digest passed to addDocument below.
                String contentHashSetting = settings.getProperty(strings[57]);
                if (contentHashSetting == null) contentHashSetting = strings[55];
                if (contentHashSetting.equals(strings[61])) {
                    String contentHash = DigestUtils.md5Hex(content);
                    documentBuilder.field(strings[79], contentHash);
                }

                // When enabled, the content is also placed in the log document as a text element
                // with one attribute.
                String indexThumbnailCache =
                        settings.getProperty(strings[74]);
                if (indexThumbnailCache == null)
                    indexThumbnailCache = strings[55];
                if (indexThumbnailCache.equals(strings[61])) {
                    log.addElement(strings[8]).
                            addAttribute(strings[25], strings[2]).
                            addText(content);
                }

                // A null description becomes empty, and a non-blank one passes through
                // Helper.validateText.
                String description = entry.getDescription() == null ? "" : entry.getDescription().getValue();
                isEmpty = description.trim().equals("");
                if (!isEmpty) {
                    description = Helper.validateText(description);
                }

                // An empty description is replaced by the content: 1000 characters of content give
                // the first 256 plus the strings[78] suffix, while 200 characters are used whole
                // with no suffix.
                if (description.equals("")) {
                    if (content.length() > 256) {
                        description = content.substring(0, 256) + strings[78];
                    } else {
                        description = content;
                    }
                }

                documentBuilder.field(strings[75], description);
                documentBuilder.field(strings[28],collection.getLanguageCode());

                // A missing setting becomes an empty string, which parseInt rejects, so both a
                // missing and a non-numeric value give 1.
                int minimumPowerProperty = 1;

                try{
                    String minimumPower = collection.getSettings().
                            getProperty(strings[73]);
                    if (minimumPower == null) minimumPower = "";

                    minimumPowerProperty = Integer.parseInt(minimumPower);
                } catch (Exception ex){
                    minimumPowerProperty = 1;
                }

                documentBuilder.field(strings[73],minimumPowerProperty);

                documentBuilder.endObject();

                // The digest of the final content is always computed here and passed to
                // addDocument along with the normalized URL key.
                String md5Hash = DigestUtils.md5Hex(content);
                collection.addDocument(documentBuilder,docUrlForElement,md5Hash);


                // The end time is taken right after the hand-off, so the logged duration covers
                // parser choice, parsing and building the document.
                long parseEndTime = System.currentTimeMillis();

                // The parser is closed here and again in the finally block on this path, so its
                // close must tolerate a second call.
                documentParser.close();

                // remove document and field content
                log.clearContent();
                documentBuilder.close();
                documentBuilder = null;

                // Logs the collection name, URL and elapsed milliseconds for each indexed
                // document.
                logger.info(collection.getName() + strings[11] + linkDocumentURL.toString()
                                    + strings[39] + (parseEndTime - parseStartTime)
                                    + strings[7]);


                return;
            }
        } catch (IOException e) {
            errorLogger.error(collection.getName() + strings[51] + entry.getLink(), e);
            logger.error(collection.getName() + strings[51] + entry.getLink(), e);
        } catch (Exception e) {
            e.printStackTrace();
            errorLogger.error(collection.getName() + strings[51] + entry.getLink(), e);
            logger.error(collection.getName() + strings[51] + entry.getLink(), e);
        } finally {
            // Releases the parser on every exit from the try block, including the failure paths
            // where no document was added.
            if (documentParser != null)
                documentParser.close();
        }
    }


    /**
     * Copies the stream into a new file under the base path subdirectory and returns only the file
     * name, since handleResponse and deleteTempDoc rebuild the full path from the same two parts;
     * returns null when an IOException occurs.
     */
    public String createTempDoc(InputStream inputStream){
        String fileName = null;

        try {

            String basePath = CollectionManager.getRealBasePath();
            File tempDir = new File(basePath + java.io.File.separator + strings[80]);

            // createTempFile picks a name not already in the directory, so entries processed at
            // the same time do not overwrite each other's files.
            File file  = File.createTempFile(strings[111], strings[112], tempDir);

            FileOutputStream fileOutputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;


            // Copies in 1024-byte chunks until read returns -1 at end of stream; a read of 0 would
            // also end the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            // Both streams are closed after a successful copy, which means the caller's response
            // stream is consumed and closed here.
            inputStream.close();
            fileOutputStream.close();

            fileName = file.getName();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Returns the result of File.delete, which is false when the file is absent or cannot be
     * removed; handleResponse ignores this result.
     */
    public boolean deleteTempDoc(String fileName){
        String basePath = CollectionManager.getRealBasePath();
        File tempFile = new File(basePath + java.io.File.separator + strings[80] + java.io.File.separator+fileName);

        return tempFile.delete();

    }


    /**
     * Filled once by the static initializer when the class loads; the code uses indexes up to 112,
     * which fits the 113 entries.
     */
    private static final String[] strings;

    // Decodes the string table; every character is XOR-ed with a repeating five-value key.
    static {
        String[] values = new String[113];
        for (int index = 0; index < values.length; index++) {
            char[] chars = "".toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The position modulo 5 picks the key, so positions 0, 5 and 10 use the same key
                // value.
                switch (position % 5) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal entries share one String instance, which the repeated equals
            // comparisons do not depend on.
            values[index] = new String(chars).intern();
        }
        strings = values;
    }

}
