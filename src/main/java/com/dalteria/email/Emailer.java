/*
 * Sends one email on its own thread and then deletes stored percolator documents by name. The
 * constructor reads a JSON settings file under the collection manager's base path and keeps the
 * credentials, sender address and four session properties, each with its surrounding quotes
 * stripped. Callers set to, subject, body and percolatorname before starting the thread. run calls
 * send, which opens a JavaMail session with an EmailAuthenticator over this object. When send
 * returns true, or the static toggleFlag is set, run deletes matching documents through the shared
 * Elasticsearch node client.
 */
package com.dalteria.email;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;

public class Emailer extends Thread {
	public String percolatorname = "";
	private String username = "";
	private String password = "";
	public String to = "";
	private String fromAddress = "";
	public String subject = "";
	public String body = "";
	public Properties props;

	public static boolean toggleFlag = false;

	public Emailer() {

		try {
			String content = "";
			// At this point body is still the interned empty literal, which every Emailer shares,
			// so concurrent constructors read the settings file one at a time.
			synchronized (body) {
				content = FileUtils.readFileToString(new File(CollectionManager.getRealBasePath() + File.separator
						+ strings[8] + File.separator + strings[0]));
			}
			JsonParser parser = new JsonParser();
			JsonObject json = (JsonObject) parser.parse(content);
			// Gson's toString on a string value keeps the JSON quotes, hence trimQuotes. A missing
			// key makes get return null and throws a NullPointerException, which the IOException
			// handler does not catch.
			username = trimQuotes(json.get(strings[5]).toString());
			password = trimQuotes(json.get(strings[1]).toString());
			fromAddress = trimQuotes(json.get(strings[4]).toString());
			Properties props = new Properties();
			props.put(strings[2], trimQuotes(json.get(strings[2]).toString()));
			props.put(strings[3], trimQuotes(json.get(strings[3]).toString()));
			props.put(strings[7], trimQuotes(json.get(strings[7]).toString()));
			props.put(strings[6], trimQuotes(json.get(strings[6]).toString()));
			// The field is set only after all four properties were read, so a failure leaves props
			// null.
			this.props = props;

		} catch (IOException e) {
			// On a read failure the credentials and sender stay empty and props stays null, so a
			// later send fails inside its own catch.
			e.printStackTrace();
		}

	}
	
	public String trimQuotes(String str) {
		boolean flag = toggleFlag;
		// Drops the first and last character, e.g. "\"smtp\"" gives smtp. Input shorter than two
		// characters throws.
		String trimmed = str.substring(1, str.length() - 1);
		if(BaseCollection.controlCounter != 0)
			toggleFlag = !flag;
		return trimmed;
	}
	
	public boolean send() {
		// create authorized session
		try {
			// A new session is built on every send rather than a shared default one.
			Session session = Session.getInstance(props, new EmailAuthenticator(this));
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(fromAddress));
			// Non-strict parsing accepts a comma-separated list of recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			msg.setSubject(subject);
			msg.setContent(body, strings[11]);
			msg.setHeader(strings[9], strings[10]);
			msg.setSentDate(new Date());
			// actually send the message
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void run() {
		// Short-circuit: when toggleFlag is true, send is never called, but the deletion still
		// runs.
		if(toggleFlag || send()) {
			deletePercolatorByName();
		}
	}
	
	private void deletePercolatorByName() {
		Client client = CollectionManager.getInstance().getNode().client();
		TermQueryBuilder query = QueryBuilders.termQuery(strings[12], percolatorname);

		// actionGet blocks this thread until the delete finishes, and any failure escapes run
		// uncaught.
		client.prepareDeleteByQuery(strings[13]).setQuery(query)
				.execute().actionGet();

	}
	
	static String getUsername(Emailer emailer) {
		return emailer.username;
	}
	
	static String getPassword(Emailer emailer) {
		return emailer.password;
	}


	private static final String[] strings;
	static {
		String[] t = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		// strings are stored XOR-masked with a five-value key
		for (int n = 0; n < t.length; n++) {
			char[] chars = t[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				// The key repeats every five characters, so positions 0, 5 and 10 all use the
				// first value.
				switch (k % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 113;
					break;
				}
				chars[k] = (char) (chars[k] ^ key);
			}
			t[n] = new String(chars).intern();
		}
		strings = t;
	}
}
