/*
 * Fetches a syndication feed over HTTP and collects the entries that still need indexing into a
 * FeedToIndex, which it returns wrapped in a Spider. The constructor reads the collection's
 * settings once: debug flag, optional proxy host, site and proxy credentials, and a default root
 * filter. getFeedToSpider then reuses them for each feed. It creates a fresh HttpClient over the
 * shared connection manager, retries and follows redirects itself, parses the body with ROME, and
 * filters entries by comparing their published date with the collection's last index date. Setting
 * keys, logger names, header names and message text all come from the strings table, which the
 * static initializer fills when the class loads.
 */
package com.dalteria.scanner.akka.business.feed;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.scanner.akka.to.feed.FeedToIndex;
import com.dalteria.scanner.akka.to.feed.Spider;
import com.dalteria.scanner.http.GroupAbleAuthenticator;
import com.dalteria.scanner.http.GroupAuthenticator;
import com.dalteria.util.Helper;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection.ConnectionTimeoutException;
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

/**
 * Before each proxied request, getFeedToSpider sets the target host on the instance's proxyConfig,
 * so all calls on one instance share that object.
 */
public class FeedParserRetriever {
	/**
	 * Source of every setting, filter list and stored document uid and index date used by this
	 * class.
	 */
	private Collection collection;
	/**
	 * Read only for nullness: when null, getFeedToSpider adds every feed entry without checking
	 * index dates.
	 */
	private Hashtable uidMap;
	private boolean debugMode = false;
	/**
	 * Regular expression tested against the decoded feed link; a link that does not match is
	 * escaped before the request.
	 */
	public static final String URI_HEX_ENCODING = "";
	/**
	 * Shared by the HttpClient that each getFeedToSpider call creates.
	 */
	private SimpleHttpConnectionManager connectionManager;
	/**
	 * Null unless initialize parsed a proxy URL; its target host is overwritten before each
	 * proxied request.
	 */
	private HostConfiguration proxyConfig;
	private HttpState httpState;
	private int jvmVersion = 0;
	private SBLogger logger = null;
	private SBLogger statusLogger = null;
	/**
	 * Site and proxy credentials and the proxy URL are read from scanner settings once, at
	 * construction, and compared with empty strings before use.
	 */
	private String username;
	private String password;
	private String proxyUsername;
	private String proxyPassword;
	private String proxyUrl;
	/**
	 * Filled by the static initializer; its entries serve as setting keys, logger names, header
	 * names and log-message pieces.
	 */
	private static final String[] strings;

	/**
	 * The settings-derived fields are captured once here through initialize, so each instance
	 * works with the values present at construction.
	 */
	public FeedParserRetriever(Collection collection, Hashtable uidMap) {
		this.collection = collection;
		this.uidMap = uidMap;
		initialize();
	}

	private void initialize() {
		jvmVersion = Helper.getJVM();
		logger = LogManager.getLogger(strings[8]);
		statusLogger = LogManager.getLogger(strings[4]);
		// An empty allow-root filter list gets one default entry from the table; a non-empty list
		// is left as configured.
		if (collection.getAllowRootFilters().size() == 0) {
			collection.getAllowRootFilters().add(strings[7]);
		}
		this.httpState = null;
		String debugProperty = collection.getSettings().getProperty(strings[5]);
		// A missing debug setting is replaced by a table default before the comparison, so equals
		// is never called on null; debug logging is on only when the value equals strings[3].
		debugProperty = debugProperty == null ? strings[1] : debugProperty;
		if (debugProperty.equals(strings[3])) {
			debugMode = true;
		}
		proxyUrl = this.collection.getScannerSettings().getProperty(strings[2]);
		// A proxy is used only when the proxy URL setting is non-empty; its host and port go into
		// proxyConfig, with port 80 when the URL names none, since getPort returns -1 then.
		if (!proxyUrl.equals("")) {

			try {
				URL url = new URL(proxyUrl);
				int port = url.getPort();
				port = port == -1 ? 80 : port;
				proxyConfig = new HostConfiguration();
				proxyConfig.setProxy(url.getHost(), port);

			} catch (MalformedURLException e) {
				// A malformed proxy URL is only printed and leaves proxyConfig null, so every
				// request then goes direct.
				e.printStackTrace();
			}
		}
		connectionManager = new SimpleHttpConnectionManager();
		// Installs GroupAuthenticator as the JVM-wide default java.net Authenticator;
		// getFeedToSpider registers per-URL credentials with it, and removes them for the feed URL
		// when the fetch does not end with status 200.
		Authenticator.setDefault(new GroupAuthenticator());
		username = collection.getScannerSettings().getProperty(strings[0]);
		password = collection.getScannerSettings().getProperty(strings[10]);
		proxyUsername = collection.getScannerSettings().getProperty(strings[6]);
		proxyPassword = collection.getScannerSettings().getProperty(strings[9]);

	}

	/**
	 * Returns a Spider around feedToIndex with the qualifying entries added, or null when the
	 * final HTTP status is not 200, which includes three failed passes and an unfollowed redirect.
	 * Exceptions thrown outside the request loop, such as a malformed URL, are printed and still
	 * lead to a Spider, possibly with no entries.
	 */
	public Spider getFeedToSpider(FeedToIndex feedToIndex) {
		String feedLink = feedToIndex.getURL();
		try {
			// The link is decoded first; the pattern check before the request loop decides whether
			// to escape it again.
			feedLink = URIUtil.decode(feedLink);
			if (debugMode) {
				logger.info(collection.getName() + strings[19] + feedLink);
			}
			// Each call gets a new client over the instance's connection manager, with timeouts
			// taken from CollectionManager's static settings.
			HttpClient client = new HttpClient(connectionManager);
			client.setTimeout(CollectionManager.data_timeout);
			client.setConnectionTimeout(CollectionManager.connection_timeout);
			// Site credentials are set only when both username and password are non-empty. They
			// are scoped to the feed's host and also registered with GroupAuthenticator for that
			// URL.
			if (!username.equals("") && !password.equals("")) {
				client.getState().setCredentials(null, new URL(feedLink).getHost(),
						new UsernamePasswordCredentials(username, password));
				GroupAuthenticator.register(new GroupAbleAuthenticator(
						username, password.toCharArray(),
						new URL(feedLink)));
			}
			if (httpState != null) {
				feedToIndex.setHttpState(this.httpState);
			}
			// Unlike site credentials, proxy credentials are applied when either the proxy
			// username or the proxy password is non-empty, provided a proxy URL is configured.
			if (!this.proxyUrl.equals("") && (!proxyUsername.equals("") || !proxyPassword.equals(""))) {
				URL url = new URL(proxyUrl);
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyUsername, proxyPassword);
				client.getState().setProxyCredentials(null, url.getHost(), credentials);
				GroupAuthenticator.register(new GroupAbleAuthenticator(
						proxyUsername, proxyPassword.toCharArray(),
						url));
			}

			// A link that does not match the URI_HEX_ENCODING pattern is passed through
			// commons-httpclient's URI and replaced by its escaped form.
			if (!new RE(URI_HEX_ENCODING).match(feedLink)) {
				org.apache.commons.httpclient.URI encodedURI = new org.apache.commons.httpclient.URI(
						feedLink);
				feedLink = encodedURI.getEscapedURI();
			}
			HttpMethod method = null;
			int statusCode = -1;
			int retries = 0;
			// Values from two scanner settings are sent as request headers on every pass.
			String key = collection.getScannerSettings().getProperty(strings[15]);

			String user = collection.getScannerSettings().getProperty(
					strings[17]);
			String errorMsg = "";
			// At most three passes run. A caught exception or a followed redirect increments
			// retries and leaves statusCode at -1; any other received status ends the loop. For
			// example, three redirects in a row leave retries at 3 and statusCode at -1, so the
			// method falls to the non-200 branch and returns null.
			while (statusCode == -1 && retries < 3) {
				try {
					// Each pass builds a fresh GetMethod for the current feedLink, which a
					// redirect may have changed.
					method = new GetMethod(feedLink);
					method.addRequestHeader(strings[18], key);
					method.addRequestHeader(strings[26], user);
					method.setFollowRedirects(true);
					method.setDoAuthentication(true);
					// perform the authentication

					if (proxyConfig == null) {
						statusCode = client.executeMethod(method);
					} else {
						// Through a proxy, the shared proxyConfig's target is set to the feed's
						// host and port on each pass; a URL with no explicit port passes -1.
						URL url = new URL(feedLink);
						proxyConfig.setHost(url.getHost(), url.getPort());
						statusCode = client.executeMethod(proxyConfig, method);
					}

					// handle status codes
					if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
							|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
							|| statusCode == HttpStatus.SC_SEE_OTHER
							|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
						// The redirect header's value replaces feedLink. If
						// IndexerHelper.isURLIndexable rejects the target, the 3xx status stays,
						// the loop ends and the method returns null. If it accepts it, statusCode
						// resets to -1 and the redirect uses up one retry.
						Header header = method.getResponseHeader(strings[14]);
						if (header != null) {
							feedLink = header.getValue();
							boolean urlIndexable = IndexerHelper.isURLIndexable(
									feedLink, collection);
							if (!urlIndexable) {
								logger.info(collection.getName()
										+ strings[20]
										+ feedLink.toString());
								retries = 4;
							} else {
								// follow the redirect on the next pass
								statusCode = -1;
								retries++;
								method.releaseConnection();
								continue;
							}
						} else {
							// A redirect with no target header is logged, and its 3xx status ends
							// the loop, giving a null return.
							logger.error(collection.getName()
									+ strings[25] + feedLink
									+ strings[24] + strings[12]);
						}
					}
				} catch (HttpException he) {
					// HttpException subclasses IOException, so it has to be caught before the
					// general IOException handler. The message logged here is the one kept from
					// the previous failure, because errorMsg is updated only afterwards.
					logger.error(collection.getName()
							+ strings[25] + feedLink
							+ strings[24] + errorMsg, he);
					errorMsg = he.getMessage();
					retries++;
					method.releaseConnection();
				} catch (ConnectionTimeoutException cte) {
					// Timeouts and other I/O failures also keep statusCode at -1, so the loop
					// tries again until retries reaches 3.
					logger.error(collection.getName()
							+ strings[25] + feedLink
							+ strings[13] + errorMsg, cte);
					retries++;
					method.releaseConnection();
				} catch (IOException se) {
					logger.error(collection.getName()
							+ strings[25] + feedLink
							+ strings[24] + errorMsg, se);
					retries++;
					method.releaseConnection();
				}

			}
			// Only a final 200 is parsed; XmlReader works out the character encoding of the
			// response before SyndFeedInput builds the feed.
			if (statusCode == HttpStatus.SC_OK) {
				try {
					SyndFeedInput input = new SyndFeedInput();
					SyndFeed feed = input.build(new XmlReader(method
							.getResponseBodyAsStream()));
					Helper.stripTags(feed.getTitle());
					List<SyndEntry> items = feed.getEntries();
					for (int i = 0; i < items.size(); i++) {
						SyndEntry entry = items.get(i);
						boolean isIndex = true;
						// uidMap's contents are not read here. A non-null map switches on the
						// already-indexed check, while a null map lets every entry through.
						if (uidMap != null) {
							String uid = collection.getDocumentUid(entry
									.getLink());
							// An empty uid means the collection holds no document for this link,
							// so the entry is indexed.
							if (uid.equals("")) {
								isIndex = true;
							} else {
								try {
									// The stored index date is parsed with the table's pattern in
									// a fixed time zone and Locale.US; the entry's published date
									// is formatted the same way, but only for the log message.
									String lastIndexedDate = collection
											.getDocumentIndexDate(uid);
									TimeZone tz = TimeZone.getTimeZone(strings[16]);
									Calendar gcal = GregorianCalendar
											.getInstance(tz);
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											strings[11],
											Locale.US);
									dateFormat.setCalendar(gcal);
									dateFormat.setTimeZone(tz);
									java.util.Date indexdate = dateFormat
											.parse(lastIndexedDate);
									java.util.Date feeddate = entry
											.getPublishedDate();
									String feedPublishedDate = dateFormat.format(feeddate);

									// Only a strictly later published date is indexed. If both
									// dates are 10:00, compareTo gives 0, and the entry is skipped
									// and logged.
									if (feeddate.compareTo(indexdate) > 0) {

										isIndex = true;
									} else {
										isIndex = false;
										logger.info(collection.getName()
												+ strings[22] + entry.getLink()
												+ strings[21] + feedPublishedDate
												+ "");
									}
								} catch (Exception e) {
									// Any failure in this check, such as an unparseable stored
									// date or a missing published date, is only printed; isIndex
									// is still true, so the entry is added.
									e.printStackTrace();
								}
							}
						}
						if (isIndex) {
							feedToIndex.addFeedItem(entry);
						}
					}
				} catch (FeedException fe) {
					// A feed that ROME cannot parse adds no entries, but the method still returns
					// a Spider; the finally block releases the connection in both cases.
					fe.printStackTrace();
				} finally {
					method.releaseConnection();
				}
			} else {
				// Any other final status, including -1 after three failed passes, is logged. The
				// connection is released and the credentials registered for the final feedLink are
				// removed from GroupAuthenticator before null is returned.
				logger.error(collection.getName()
						+ strings[25] + feedLink + strings[23] + statusCode);
				method.releaseConnection();
				GroupAuthenticator.remove(new URL(feedLink));
				return null;
			}

		} catch (IOException ioe) {
			// Errors outside the retry loop are printed without going to the logger, and control
			// falls through to return a Spider.
			ioe.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Spider(feedToIndex);
	}
	
	static {
		// Fills the 27-slot strings table; the loop runs once per slot, and the switch decides
		// where each result goes and when to stop.
		String[] decryptedStrings = new String[27];
		String[] variableArray = decryptedStrings;
		int variableIndex = 0;
		String encryptedString = "";
		int variableIndexModFive = -1;
		decrypt:
		while (true) {
			int variableIndexCopy = variableIndexModFive;
			char[] characterArray = encryptedString.toCharArray();
			int characterArrayLength = characterArray.length;
			char[] characterArrayCopy = characterArray;
			int characterIndex = 0;
			while (characterArrayLength > characterIndex) {
				char[] characterArrayCopy2 = characterArrayCopy;
				int characterIndexCopy = characterIndex;
				char characterCopy = characterArrayCopy2[characterIndexCopy];
				int characterIndexModFive = characterIndex % 5;
				// The key depends only on the character's position modulo 5; position 7, for
				// example, gives 7 % 5 = 2 and uses the third key value, 111.
				char specialCharacter = (char) (characterIndexModFive == 0 ? 91 : 
										characterIndexModFive == 1 ? 52 : 
										characterIndexModFive == 2 ? 111 : 
										characterIndexModFive == 3 ? 69 : 122);
				characterCopy = (char) (characterCopy ^ specialCharacter);
				characterArrayCopy2[characterIndexCopy] = characterCopy;
				characterIndex++;
				characterArrayLength = characterArrayCopy.length;
			}
			char[] arrayBytes = characterArrayCopy;
			// Interning makes each result the canonical String instance, so identical entries
			// share one object.
			String decryptedString = (new String(arrayBytes)).intern();
			// The state starts at -1, so the first result goes to slot 0 through the default case,
			// which then sets state 0 and slot 1. Each case k stores into slot k+1 and moves to
			// state k+1. Case 25 stores slot 26 and leaves the labeled loop, making 27 stores in
			// all.
			switch (variableIndexCopy) {
				case 0:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 2;
					encryptedString = "";
					variableIndexModFive = 1;
					break;
				case 1:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 3;
					encryptedString = "";
					variableIndexModFive = 2;
					break;
				case 2:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 4;
					encryptedString = "";
					variableIndexModFive = 3;
					break;
				case 3:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 5;
					encryptedString = "";
					variableIndexModFive = 4;
					break;
				case 4:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 6;
					encryptedString = "";
					variableIndexModFive = 5;
					break;
				case 5:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 7;
					encryptedString = "";
					variableIndexModFive = 6;
					break;
				case 6:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 8;
					encryptedString = "";
					variableIndexModFive = 7;
					break;
				case 7:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 9;
					encryptedString = "";
					variableIndexModFive = 8;
					break;
				case 8:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 10;
					encryptedString = "";
					variableIndexModFive = 9;
					break;
				case 9:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 11;
					encryptedString = "";
					variableIndexModFive = 10;
					break;
				case 10:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 12;
					encryptedString = "";
					variableIndexModFive = 11;
					break;
				case 11:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 13;
					encryptedString = "";
					variableIndexModFive = 12;
					break;
				case 12:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 14;
					encryptedString = "";
					variableIndexModFive = 13;
					break;
				case 13:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 15;
					encryptedString = "";
					variableIndexModFive = 14;
					break;
				case 14:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 16;
					encryptedString = "";
					variableIndexModFive = 15;
					break;
				case 15:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 17;
					encryptedString = "";
					variableIndexModFive = 16;
					break;
				case 16:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 18;
					encryptedString = "";
					variableIndexModFive = 17;
					break;
				case 17:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 19;
					encryptedString = "";
					variableIndexModFive = 18;
					break;
				case 18:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 20;
					encryptedString = "";
					variableIndexModFive = 19;
					break;
				case 19:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 21;
					encryptedString = "";
					variableIndexModFive = 20;
					break;
				case 20:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 22;
					encryptedString = "";
					variableIndexModFive = 21;
					break;
				case 21:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 23;
					encryptedString = "";
					variableIndexModFive = 22;
					break;
				case 22:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 24;
					encryptedString = "";
					variableIndexModFive = 23;
					break;
				case 23:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 25;
					encryptedString = "";
					variableIndexModFive = 24;
					break;
				case 24:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 26;
					encryptedString = "";
					variableIndexModFive = 25;
					break;
				case 25:
					variableArray[variableIndex] = decryptedString;
					break decrypt;
				default:
					variableArray[variableIndex] = decryptedString;
					variableArray = decryptedStrings;
					variableIndex = 1;
					encryptedString = "";
					variableIndexModFive = 0;
					break;
			}
		}
		// The static final field is assigned only after every slot is filled, which happens before
		// any constructor can run.
		strings = decryptedStrings;
	}
}
