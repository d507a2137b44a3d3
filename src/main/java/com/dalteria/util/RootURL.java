/*
 * RootURL splits URL-like strings with a StringTokenizer and turns file URLs into local file
 * paths. A static initializer fills the shared strings table once, when the class loads. Every
 * method reads its delimiters, patterns and prefixes from that table, so all of them depend on
 * that block having run. getURL returns the first token and getDomain the second, both using the
 * same delimiter set, while getDomainMapping looks up a replacement value by URL prefix in a map
 * the caller supplies. getNormalizedFileURL applies a regex rewrite, parses the result as a URL
 * and then a URI, and converts it to a File.
 */
package com.dalteria.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;

public class RootURL {

	/**
	 * Nine strings, built once by the static block below and read by fixed index in every method
	 * of the class.
	 */
	private static final String[] strings; 

	static {
		String[] aDecryptedStrings = new String[9];
		String[] currentStringArray = aDecryptedStrings;
		int currentStringIndex = 0;
		String currentEncryptedString = "";
		int previousIndex = -1;
		// Each pass XORs every character of currentEncryptedString with a key picked by its
		// position mod 5, so positions 0 and 5 share a key. It interns the result and stores it at
		// currentStringIndex. The switch on previousIndex then sets the next slot and state: state
		// -1 fills slot 0, states 0 to 6 fill slots 1 to 7, and state 7 fills slot 8 and leaves
		// the loop.
		while (true) {
			char[] currentCharArray = currentEncryptedString.toCharArray();
			int currentLength = currentCharArray.length;
			for (int i = 0; currentLength > i; i++) {
				char[] currentCharArrayCopy = currentCharArray;
				int indx = i;
				char currentChar = currentCharArrayCopy[indx];
				int currentKey = 0;
				switch (i % 5) {
				case 0:
					currentKey = 55;
					break;
				case 1:
					currentKey = 'u';
					break;
				case 2:
					currentKey = '$';
					break;
				case 3:
					currentKey = 30;
					break;
				default:
					currentKey = '-';
					break;
				}
				currentCharArrayCopy[indx] = (char) (currentChar ^ currentKey);
			}
			String actualValue = new String(currentCharArray).intern();
			switch (previousIndex) {
			case 0:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 2;
				currentEncryptedString = "";
				previousIndex = 1;
				continue;
			case 1:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 3;
				currentEncryptedString = "";
				previousIndex = 2;
				continue;
			case 2:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 4;
				currentEncryptedString = "";
				previousIndex = 3;
				continue;
			case 3:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 5;
				currentEncryptedString = "";
				previousIndex = 4;
				continue;
			case 4:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 6;
				currentEncryptedString = "";
				previousIndex = 5;
				continue;
			case 5:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 7;
				currentEncryptedString = "";
				previousIndex = 6;
				continue;
			case 6:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 8;
				currentEncryptedString = "";
				previousIndex = 7;
				continue;
			case 7:
				currentStringArray[currentStringIndex] = actualValue;
				break;
			default:
				currentStringArray[currentStringIndex] = actualValue;
				currentStringIndex = 1;
				currentEncryptedString = "";
				previousIndex = 0;
				continue;
			}
			break;
		}
		// The field is assigned only after all nine slots are set, so the class never reads a
		// partly filled table.
		strings = aDecryptedStrings;
	}

	/**
	 * Returns the second token of urlString, splitting on any character of strings[0], or "" when
	 * there are fewer than two tokens. Runs of delimiters are skipped, so for input tokens t0, t1,
	 * t2 the loop returns t1 when index reaches 1.
	 */
	public static String getDomain(String urlString) {
		String domain = "";
		String token = "";
		String delim = strings[0];
		StringTokenizer tokens = new StringTokenizer(urlString, delim);
		int index = 0;
		do {
			if (!tokens.hasMoreTokens()) {
				break;
			}
			token = tokens.nextToken();
			if (index == 1) {
				domain = token;
				break;
			}
			++index;
		} while (true);

		if (domain == null) {

			domain = "";
		}
		return domain;
	}

	/**
	 * Returns the value of the first entry whose key is a prefix of url, in the map's iteration
	 * order, or "" when no key matches. With overlapping keys the result therefore depends on that
	 * order.
	 */
	public static String getDomainMapping(Map<String, String> rootMap, String url) {
		String domainMapping = "";
		
		for (Map.Entry<String, String> entry : rootMap.entrySet()) {
			String currentUrl = url;
			if (currentUrl.startsWith(entry.getKey())) {
				currentUrl = entry.getValue();
			} else {
				continue;
			}
			domainMapping = currentUrl;
			break;
		}

		return domainMapping;
	}

	/**
	 * Returns the first token of urlString split on strings[0], or "" when the string is empty or
	 * holds only delimiter characters.
	 */
	public static String getURL(String urlString) {
		String rootURL = "";
		String delim = strings[0];
		StringTokenizer tokens = new StringTokenizer(urlString, delim);
		if (tokens.hasMoreTokens())
			rootURL = tokens.nextToken();
		if (rootURL == null)
			rootURL = "";
		return rootURL;
	}
	
	public static String getNormalizedFileURL(String urlString) {
		
		File file=null;
			try {		
				// Every match of the regular expression strings[8] is replaced with strings[7]
				// before the string is parsed as a URL.
				urlString = urlString.replaceAll(strings[8], strings[7]);
				URL url = new URL(urlString);
				URI uri = url.toURI();
				String authority = uri.getAuthority();
				// File(URI) rejects a URI that has an authority component. Such input is therefore
				// rebuilt by replacing its first strings[5].length() characters with strings[6]
				// and parsing it again.
				if (authority != null && authority.length() > 0) // this is UNC path
				{
					url=new URL(strings[6]+urlString.substring(strings[5].length()));
					uri = url.toURI();
				}
				
				file=new File(uri);
			} 
			catch (MalformedURLException ex) {
				ex.printStackTrace();
			} 
			catch (URISyntaxException ex) {
				ex.printStackTrace();
			}
			return file.toString();		
	}
	
	/**
	 * Writes to standard output the normalized form of three sample inputs from the table, and the
	 * system-separator form of a fourth.
	 */
	public static void main(String args[]) throws MalformedURLException,
			URISyntaxException {

		new RootURL();  
		System.out.println(getNormalizedFileURL(strings[2]));
		System.out.println(FilenameUtils.separatorsToSystem(strings[4]));
		System.out.println(getNormalizedFileURL(strings[3]));
		System.out.println(getNormalizedFileURL(strings[1]));
	}
}
