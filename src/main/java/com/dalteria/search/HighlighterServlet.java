/*
 * Serves an indexed document after rewriting its text. A request names a document URL and a
 * collection id; the servlet looks the document up in that collection and maps its stored MIME
 * type to a normalized form. For one normalized type only, it reads the document over a URL or
 * from the local file system, decoding with the charset the codepage detector reports. Two
 * regular-expression substitutions rewrite the text before it is written to the response, and any
 * failure forwards the request to a fixed error target.
 */
package com.dalteria.search;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import cpdetector.io.ASCIIDetector;
import cpdetector.io.CodepageDetectorProxy;
import cpdetector.io.JChardetFacade;
import cpdetector.io.ParsingDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.regexp.RE;

public class HighlighterServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1357650716730152646L;

	/**
	 * Set up once in init and then shared by every request thread.
	 */
	private CodepageDetectorProxy detector = null;
	
	@Override
	public void init() throws ServletException {
		detector = CodepageDetectorProxy.getInstance();
		detector.add(new ParsingDetector(false));
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			String url = request.getParameter(strings[30]);
			String collectionid = request.getParameter(strings[24]);
			// Missing parameters, an unparseable id, an unknown collection or an unknown document
			// all throw here or just below, landing in the catch that forwards to the error
			// target.
			if (url == null || collectionid == null) throw new Exception();
			Collection c = CollectionManager.getInstance().getCollection(Integer.parseInt(collectionid));
			if (c == null) throw new Exception();
			String uid = c.getDocumentUid(url);
			if (uid.equals("")) throw new Exception();
			Map status = c.getDocumentStatus(uid);
			String mimetype = (String) status.get(strings[23]);
			mimetype = normalizeMimeType(mimetype);
			String divstart;
			// Documents whose normalized type is anything else end the request without writing a
			// body or forwarding.
			if (mimetype.equals(strings[3])) {
				response.setContentType(strings[22]);
				divstart = StringUtils.substringBeforeLast(url, "")+"";
			} else return;
			String content;
			// URLs starting with either of two prefixes, compared in lower case, are fetched as
			// URLs; everything else is treated as a local file path.
			if (url.toLowerCase().startsWith(strings[26]) || url.toLowerCase().startsWith(strings[29])) {
				URL surl = new URL(url);
				Charset charset = detector.detectCodepage(surl);
				String encoding = strings[19];
				if (charset!=null) encoding = charset.name();
				InputStream is = surl.openStream();
				content = IOUtils.toString(is, encoding);
				IOUtils.closeQuietly(is);
			} else {
				File f = new File(url);
				URL surl = f.toURL();
				Charset charset = detector.detectCodepage(surl);
				String encoding = strings[19];
				if (charset!=null) encoding = charset.name();
				FileInputStream fis = new FileInputStream(f);
				content = IOUtils.toString(fis, encoding);
				IOUtils.closeQuietly(fis);
			}
			// Cuts the request URL at the last occurrence of the separator, or keeps it whole if
			// the separator is absent, giving a base spliced into the replacement text.
			String rooturl = StringUtils.substringBeforeLast(request.getRequestURL().toString(),strings[20]);
			RE re = new RE(strings[17]);
			content = re.subst(content, strings[25]+divstart+strings[18]+rooturl+strings[31],RE.REPLACE_ALL);
			re = new RE(strings[21]);
			content = re.subst(content, strings[27],RE.REPLACE_ALL);

			PrintWriter pw = response.getWriter();
			pw.write(content); 
			pw.close();

		} catch (Exception e) {
			// Forward failures are swallowed, so a broken error target leaves the response as it
			// is.
			e.printStackTrace();
			try {
				request.getRequestDispatcher(strings[28]).forward(request, response);
			} catch (ServletException e1) {
			} catch (IOException e1) {
			}
		}
	}
	
	/**
	 * Maps each recognized MIME type to its normalized form, with two inputs sharing one result;
	 * any other input gives the empty string, and a null input throws NullPointerException, which
	 * the caller's catch handles.
	 */
	private String normalizeMimeType(String mime) {
		String normalized = "";
		if (mime.equals(strings[9])) normalized = strings[3];
		else if (mime.equals(strings[8])) normalized = strings[5];
		else if (mime.equals(strings[16])) normalized = strings[14];
		else if (mime.equals(strings[2])) normalized = strings[4];
		else if (mime.equals(strings[1])) normalized = strings[14];
		else if (mime.equals(strings[12])) normalized = strings[0];
		else if (mime.equals(strings[7])) normalized = strings[6];
		else if (mime.equals(strings[11])) normalized = strings[15];
		else if (mime.equals(strings[13])) normalized = strings[10];
		return normalized;
	}
	private static final String[] strings;
	
	// XOR-decodes the string table
	static {
	// Fills all 32 slots: each pass XORs the characters of s2 with a cycle of five keys chosen by
	// position modulo 5, interns the result into s[i], then the switch on k picks the next slot.
	String[] s = new String[32];
	int i = 0;
	String s2 = "";
	int k = -1;
	for (; ; ) {
	char[] ac = s2.toCharArray();
	for (int l = 0; l < ac.length; l++) {
	int key;
	switch (l % 5) {
	 case 0:
	key = 125;
	 break;
	 case 1:
	key = 39;
	 break;
	 case 2:
	key = 6;
	 break;
	 case 3:
	key = 72;
	 break;
	 default:
	key = 106;
	 break;
	}
	ac[l] = (char) (ac[l] ^ key);
	}
	s[i] = new String(ac).intern();
	// k starts at -1, so the default case moves from slot 0 to slot 1; case n then moves to slot n
	// + 2, and case 30 ends the loop after slot 31 is written.
	switch (k) {
	 default:
	i = 1;
	s2 = "";
	k = 0;
	 continue;
	 case 0:
	i = 2;
	s2 = "";
	k = 1;
	 continue;
	 case 1:
	i = 3;
	s2 = "";
	k = 2;
	 continue;
	 case 2:
	i = 4;
	s2 = "";
	k = 3;
	 continue;
	 case 3:
	i = 5;
	s2 = "";
	k = 4;
	 continue;
	 case 4:
	i = 6;
	s2 = "";
	k = 5;
	 continue;
	 case 5:
	i = 7;
	s2 = "";
	k = 6;
	 continue;
	 case 6:
	i = 8;
	s2 = "";
	k = 7;
	 continue;
	 case 7:
	i = 9;
	s2 = "";
	k = 8;
	 continue;
	 case 8:
	i = 10;
	s2 = "";
	k = 9;
	 continue;
	 case 9:
	i = 11;
	s2 = "";
	k = 10;
	 continue;
	 case 10:
	i = 12;
	s2 = "";
	k = 11;
	 continue;
	 case 11:
	i = 13;
	s2 = "";
	k = 12;
	 continue;
	 case 12:
	i = 14;
	s2 = "";
	k = 13;
	 continue;
	 case 13:
	i = 15;
	s2 = "";
	k = 14;
	 continue;
	 case 14:
	i = 16;
	s2 = "";
	k = 15;
	 continue;
	 case 15:
	i = 17;
	s2 = "";
	k = 16;
	 continue;
	 case 16:
	i = 18;
	s2 = "";
	k = 17;
	 continue;
	 case 17:
	i = 19;
	s2 = "";
	k = 18;
	 continue;
	 case 18:
	i = 20;
	s2 = "";
	k = 19;
	 continue;
	 case 19:
	i = 21;
	s2 = "";
	k = 20;
	 continue;
	 case 20:
	i = 22;
	s2 = "";
	k = 21;
	 continue;
	 case 21:
	i = 23;
	s2 = "";
	k = 22;
	 continue;
	 case 22:
	i = 24;
	s2 = "";
	k = 23;
	 continue;
	 case 23:
	i = 25;
	s2 = "";
	k = 24;
	 continue;
	 case 24:
	i = 26;
	s2 = "";
	k = 25;
	 continue;
	 case 25:
	i = 27;
	s2 = "";
	k = 26;
	 continue;
	 case 26:
	i = 28;
	s2 = "";
	k = 27;
	 continue;
	 case 27:
	i = 29;
	s2 = "";
	k = 28;
	 continue;
	 case 28:
	i = 30;
	s2 = "";
	k = 29;
	 continue;
	 case 29:
	i = 31;
	s2 = "";
	k = 30;
	 continue;
	 case 30:
	break;
	}
	break;
	}
	strings = s;
	}
}
