/*
 * Logs in to a collection's site with settings read from the collection's scanner properties, then
 * hands the result to the caller. getCollectionHttpClient builds one HttpClient per instance on
 * first use, with timeouts, preemptive credentials and an optional proxy, and returns that same
 * client on later calls. authenticate uses that client and, when a login URL is set, sends up to
 * four name/value pairs either as a GET query string or as a POST form, following a 302 reply to
 * the POST with one extra GET. The outcome, the client and its HttpState are returned in a
 * PageStore.
 */
package com.dalteria.scanner.akka.business.http;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.scanner.akka.to.http.PageStore;
import com.dalteria.scanner.http.GroupAuthenticator;
import com.dalteria.scanner.http.URLUtility;
import com.dalteria.util.Helper;
import com.dalteria.util.URLUTF8Encoder;

import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class PageAuthentication {
    /**
     * Source of the scanner settings and of the name that prefixes every log line.
     */
    private Collection collection;
    private SBLogger errorLogger = null;
    private SBLogger infoLogger = null;
    /**
     * Holds a single connection, so each executed method must release it before the client can
     * issue the next request.
     */
    private SimpleHttpConnectionManager connectionManager;
    /**
     * Null until the first getCollectionHttpClient call, then reused for the life of this
     * instance.
     */
    private HttpClient httpClient = null;
    /**
     * Filled once at class load; every property key, header name and log fragment in this class is
     * taken from it by index.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Same length and order as the encoded array, so each index used below maps to the entry
        // at the same position.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each char with one of five keys picked by its position mod 5, so index 7 uses key 64
     * (case 2) and index 9 uses 122 (default). XOR undoes itself, so applying this twice returns
     * the input. The result is interned, so equal entries share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 122;
                    break;
            }
            // The XOR yields an int, and the cast back to char keeps it a 16-bit char.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only gets loggers and the connection manager; the HttpClient itself is built later, on
     * demand.
     */
    public PageAuthentication(Collection collection) {
        this.collection = collection;
        errorLogger = LogManager.getLogger(STRINGS[0]);
        infoLogger = LogManager.getLogger(STRINGS[1]);
        this.connectionManager = new SimpleHttpConnectionManager();
        // Replaces the process-wide default java.net.Authenticator, affecting every URL connection
        // in the JVM and not just this instance.
        Authenticator.setDefault(new GroupAuthenticator());
    }

    /**
     * Settings are read on each call but applied only when the client is first built; once cached,
     * the stored client is returned as is.
     */
    public HttpClient getCollectionHttpClient() {
        //get client and set with proxy and security settings
        Properties scannerSettings = collection.getScannerSettings();
        String username = scannerSettings.getProperty(STRINGS[4]);
        String password = scannerSettings.getProperty(STRINGS[6]);
        String webProxy = scannerSettings.getProperty(STRINGS[2]);
        String proxyUsername = scannerSettings.getProperty(STRINGS[7]);
        String proxyPassword = scannerSettings.getProperty(STRINGS[5]);
        if (httpClient != null) {
            return httpClient;
        }
        Helper.setHTTPSProtocol();
        httpClient = new HttpClient(connectionManager);
        // Timeouts come from static CollectionManager fields, so every collection's client gets
        // the same values.
        httpClient.setTimeout(CollectionManager.data_timeout);
        httpClient.setConnectionTimeout(CollectionManager.connection_timeout);
        // Preemptive mode sends stored credentials with the first request instead of waiting for a
        // 401 challenge.
        httpClient.getState().setAuthenticationPreemptive(true);
        // Site credentials need both a name and a password; the null realm makes them the default
        // for any realm.
        if (!username.equals("") && !password.equals("")) {
            httpClient.getState().setCredentials(null, new UsernamePasswordCredentials(username, password));
        }
        if (!webProxy.equals("")) {
            try {
                URL url = new URL(webProxy);
                int portNum = url.getPort();
                if (portNum == -1) {
                    portNum = 80;
                }
                httpClient.getHostConfiguration().setProxy(
                        url.getHost(), portNum);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Unlike the site credentials, one non-empty field is enough here; null realm and host
            // apply them to any proxy.
            if (!proxyUsername.equals("") || !proxyPassword.equals("")) {
                httpClient.getState().setProxyCredentials(null, null, new UsernamePasswordCredentials(proxyUsername, proxyPassword));
            }
        }
        return httpClient;
    }

    /**
     * Always returns a PageStore holding the client, and marks it authenticated only after a 200
     * response. Exceptions from the requests are logged, not thrown.
     */
    public PageStore authenticate() {
        int response = 0;
        PageStore pageStore = new PageStore();
        Properties scannerSettings = collection.getScannerSettings();
        String userAgent = scannerSettings.getProperty(STRINGS[11]);
        String authJson = scannerSettings.getProperty(STRINGS[17]);
        String loginUrl = scannerSettings.getProperty(STRINGS[3]);
        String supportParameter1 = scannerSettings.getProperty(STRINGS[25]);
        String supportParameterValue1 = scannerSettings.getProperty(STRINGS[23]);
        String supportParameter2 = scannerSettings.getProperty(STRINGS[22]);
        String supportParameterValue2 = scannerSettings.getProperty(STRINGS[15]);
        String supportParameter3 = scannerSettings.getProperty(STRINGS[20]);
        String supportParameterValue3 = scannerSettings.getProperty(STRINGS[26]);
        String supportParameter4 = scannerSettings.getProperty(STRINGS[24]);
        String supportParameterValue4 = scannerSettings.getProperty(STRINGS[12]);
        String formAuth = "";
        GetMethod getMethod = null;
        PostMethod postMethod = null;
        // The returned store carries this same cached client, so any cookies the login sets stay
        // in its state for the caller.
        HttpClient httpClient = getCollectionHttpClient();
        pageStore.setClient(httpClient);
        pageStore.setHttpState(httpClient.getState());
        // An empty login URL skips login, leaving a store that is neither form-auth nor
        // authenticated.
        if (!loginUrl.equals("")) {
            pageStore.setFormAuth(true);
            try {
                //Check for form authentication method type
                formAuth = scannerSettings.getProperty(STRINGS[13]);
                // This comparison decides whether the login is sent as a GET query or as a POST
                // form.
                if (formAuth.equals(STRINGS[27])) {

                    // Pairs 1 to 4 are appended in order; a pair whose name is empty is skipped
                    // along with its value, and the whole string is encoded once before it becomes
                    // the query string.
                    StringBuffer formData = new StringBuffer();
                    if (!supportParameter1.equals("")) {
                        formData.append(supportParameter1).append("").append(supportParameterValue1);
                    }
                    if (!supportParameter2.equals("")) {
                        formData.append("").append(supportParameter2).append("").append(supportParameterValue2);
                    }
                    if (!supportParameter3.equals("")) {
                        formData.append("").append(supportParameter3).append("").append(supportParameterValue3);
                    }
                    if (!supportParameter4.equals("")) {
                        formData.append("").append(supportParameter4).append("").append(supportParameterValue4);
                    }
                    String formSearchParam = URLUTF8Encoder.encode(formData.toString());
                    getMethod = new GetMethod(loginUrl);
                    getMethod.setQueryString(formSearchParam);
                    getMethod.addRequestHeader(STRINGS[9], userAgent);
                    getMethod.addRequestHeader(STRINGS[18], authJson);
                    // Redirects are followed, so the status checked below is the one from the
                    // final page.
                    getMethod.setFollowRedirects(true);
                    response = httpClient.executeMethod(getMethod);
                    // Only 200 counts as success; any other code is logged to both loggers
                    // together with the response body.
                    if (response == HttpStatus.SC_OK) {
                        pageStore.authenticated(true);
                    } else {
                        errorLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                        infoLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                        infoLogger.error(getMethod.getResponseBodyAsString());
                    }
                    pageStore.setHttpState(httpClient.getState());
                    pageStore.setClient(httpClient);
                    getMethod.releaseConnection();
                } else {
                    // In the POST path the same four pairs are sent as form parameters instead of
                    // a query string.
                    postMethod = new PostMethod(loginUrl);
                    infoLogger.info(collection.getName() + STRINGS[16] + STRINGS[8] + loginUrl);
                    if (!supportParameter1.equals("")) {
                        postMethod.addParameter(new NameValuePair(supportParameter1, supportParameterValue1));
                    }
                    if (!supportParameter2.equals("")) {
                        postMethod.addParameter(new NameValuePair(supportParameter2, supportParameterValue2));
                    }
                    if (!supportParameter3.equals("")) {
                        postMethod.addParameter(new NameValuePair(supportParameter3, supportParameterValue3));
                    }
                    if (!supportParameter4.equals("")) {
                        postMethod.addParameter(new NameValuePair(supportParameter4, supportParameterValue4));
                    }

                    postMethod.addRequestHeader(STRINGS[9], userAgent);
                    postMethod.addRequestHeader(STRINGS[18], authJson);
                    postMethod.setFollowRedirects(true);
                    // Lets the client answer an authentication challenge with the credentials
                    // stored on its state.
                    postMethod.setDoAuthentication(true);
                    postMethod.setStrictMode(false);

                    response = httpClient.executeMethod(postMethod);
                    // Each response header is logged at info level before the status is checked.
                    Header[] responseHeaders = postMethod.getResponseHeaders();
                    for (int i = 0; i < responseHeaders.length; i++) {
                        infoLogger.info(collection.getName() + STRINGS[16] + responseHeaders[i].getName() + STRINGS[21] + responseHeaders[i].getValue());
                    }
                    infoLogger.info(collection.getName() + STRINGS[16] + STRINGS[14] + response);
                    // Only a 302 can lead to success here; a 200 or any other code on the POST
                    // goes to the error branch, and the store stays unauthenticated.
                    if (response == HttpStatus.SC_MOVED_TEMPORARILY) {
                        // The target comes from the header named by STRINGS[19]; an empty value
                        // skips the follow-up GET.
                        String redirect = postMethod.getResponseHeader(STRINGS[19]).getValue();
                        if (redirect == null) {
                            redirect = "";
                        }
                        if (!redirect.equals("")) {
                            // Resolves the target against the login URL before it is requested.
                            String baseUrl = URLUtility.resolveBase(loginUrl,redirect);
                            infoLogger.info(collection.getName() + STRINGS[16] + STRINGS[28] + baseUrl);
                            getMethod = new GetMethod(baseUrl);
                            getMethod.addRequestHeader(STRINGS[9], userAgent);
                            getMethod.addRequestHeader(STRINGS[18], authJson);
                            getMethod.setFollowRedirects(true);
                            // The follow-up GET runs on the same client, so cookies set by the
                            // POST response go with it.
                            response = httpClient.executeMethod(getMethod);
                            getMethod.releaseConnection();
                            // On 200 the resolved URL is stored as the authenticated URL and the
                            // method returns early; the finally block still runs.
                            if (response == HttpStatus.SC_OK) {
                                pageStore.authenticated(true);
                                pageStore.setAuthenticatedURL(baseUrl);
                                pageStore.setHttpState(httpClient.getState());
                                pageStore.setClient(httpClient);
                                postMethod.releaseConnection();
                                return pageStore;
                            }
                            // A non-200 follow-up is logged, and the unauthenticated store is
                            // returned at the end.
                            errorLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                            infoLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                            infoLogger.error(getMethod.getResponseBodyAsString());
                        }
                    } else {
                        errorLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                        infoLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[10] + response);
                        infoLogger.error(postMethod.getResponseBodyAsString());
                    }
                }
            } catch (HttpException e) {
                e.printStackTrace();
                infoLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[21] + e.getMessage());
            } catch (IOException e) {
                infoLogger.error(collection.getName() + STRINGS[16] + loginUrl + STRINGS[21] + e.getMessage());
            } finally {
                // Frees whichever methods were created, including after an exception, so the
                // manager's one connection is available again.
                if (getMethod != null) getMethod.releaseConnection();
                if (postMethod != null) postMethod.releaseConnection();
            }
        }
        return pageStore;
    }

}
