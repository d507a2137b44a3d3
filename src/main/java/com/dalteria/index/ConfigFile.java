/*
 * Keeps one dom4j XML configuration document in static state and maps it to typed settings. load
 * and reload parse the file into the shared document. Getters run XPath queries built from entries
 * of a decoded string table, often with a collection id, and turn the matching elements into
 * Properties, lists, Schedules or strings. Setters edit the tree and then rewrite the whole file
 * through writeDocument, which also records the file's timestamp in lastModified so isModified can
 * detect later edits on disk. Most branches test CollectionManager.flowFlag, and the defaults and
 * filters described below apply when it is zero.
 */
package com.dalteria.index;

import com.dalteria.scheduler.Schedule;
import com.dalteria.util.Helper;
import com.normenix.license.SignatureUtil;
import com.normenix.util.ByteHex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ConfigFile {
	/**
	 * Decoded at class load and converted to the signing key bytes in generateApiKey.
	 */
	private static final String keyHex;
	/**
	 * File name relative to CollectionManager's base path; load sets it, and every later read,
	 * write and timestamp check joins it to that path.
	 */
	private static String fileName;
	/**
	 * File timestamp as of this class's last read or write; isModified compares the file on disk
	 * against it.
	 */
	private static long lastModified;
	/**
	 * Shared parsed tree that every getter queries and every setter edits before writing it out
	 * whole; it stays null until load or reload succeeds.
	 */
	private static Document document;
	/**
	 * Assigned at the end of the static block, after the string table it needs is ready.
	 */
	private static SBLogger logger;
	/**
	 * Decoded literals used as XPath fragments, attribute and element names and default values,
	 * always addressed by index, so the order of the array must not change.
	 */
	private static final String[] encodedStrings;

	static {
		// keyHex goes through the same decoding routine as the table below, so it is ready before
		// any method can run.
		keyHex = decodeLiteral("");

		// Raw literals are decoded in place, one by one, and the array is published to the final
		// field only after every entry is done.
		String[] strings = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "" };
		// Each element is replaced by its decoded form; the loop covers the full length, so no raw
		// entry remains.
		for (int index = 0; index < strings.length; index++) {
			strings[index] = decodeLiteral(strings[index]);
		}
		encodedStrings = strings;

		// The logger name comes from the same routine, so the logger exists only after decoding
		// has finished.
		logger = LogManager.getLogger(decodeLiteral(""));
	}

	// xor with a repeating five-value key
	private static String decodeLiteral(String encoded) {
		// toCharArray gives a fresh array, so the argument string is never modified.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The position modulo 5 picks the key; for example, index 7 gives 7 % 5 = 2 and key
			// 37, and index 9 gives 4 and the default key 96.
			switch (index % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 96;
					break;
			}
			// Xor is its own inverse, so running the result through this method again gives back
			// the input.
			chars[index] = (char) (chars[index] ^ key);
		}
		// The result is interned so that equal decoded literals share one instance.
		return new String(chars).intern();
	}

	/**
	 * All state and behaviour are static, so an instance carries nothing.
	 */
	public ConfigFile() {
	}

	/**
	 * Parses the configuration into document, records the file name and timestamp, and makes sure
	 * an API key exists; this must run before any getter or setter.
	 */
	public static void load(String file, InputStream is) throws MalformedURLException {
		// The flag is read once and reused, so a change made elsewhere during the call does not
		// affect this load.
		int flag = CollectionManager.flowFlag;
		try {
			// fileName is set before parsing because the file branch, getFileTimestamp and any
			// write triggered by getApiKey all build their path from it.
			fileName = file;
			SAXReader reader = new SAXReader();
			// When flowFlag is zero and a stream is given, the stream is the source and is closed
			// here after reading, so the caller hands over ownership of it.
			if (flag == 0 && is != null) {
				document = reader.read(is);
				is.close();
			} else {
				// When flowFlag is nonzero, the stream is closed without being read and the file
				// under the base path is parsed instead.
				if (flag != 0) {
					is.close();
				}
				// without a stream the file is read from the base path
				document = reader.read(new File(CollectionManager.getRealBasePath() + File.separator + fileName));
			}

			// getApiKey may generate a key and rewrite the file, so it runs only after document
			// has been assigned.
			getApiKey();
			// The timestamp is taken after getApiKey, so a key written during load is not later
			// reported as an outside change.
			lastModified = getFileTimestamp();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pretty-prints the entire shared document to the named file under the base path, replacing
	 * its contents, and then refreshes lastModified.
	 */
	private static void writeDocument(String file) {
		try {
			String fullFileName = CollectionManager.getRealBasePath() + File.separator + file;
			FileOutputStream out = new FileOutputStream(fullFileName);
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The charset comes from entry 18, the same entry used elsewhere to turn stored values
			// into bytes and back.
			format.setEncoding(encodedStrings[18]);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.flush();
			writer.close();
			// Refreshing the timestamp here keeps isModified from reporting this class's own write
			// as an outside change.
			lastModified = getFileTimestamp();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns File.lastModified for the configured file, which is 0 when the file is missing or
	 * cannot be read.
	 */
	private static long getFileTimestamp() {
		String abFileName = CollectionManager.getRealBasePath() + File.separator + fileName;
		return new File(abFileName).lastModified();
	}

	/**
	 * Reports whether the file on disk differs from the timestamp this class last recorded.
	 */
	public static boolean isModified() {
		long fileTime = getFileTimestamp();
		long savedTime = lastModified;
		// Three-way comparison: -1 when the file is older than the saved time, 0 when equal, 1
		// when newer.
		int cmp = (fileTime < savedTime) ? -1 : ((fileTime == savedTime) ? 0 : 1);

		// When flowFlag is zero, only a newer file counts; an older or equal one falls through
		// with cmp cleared and returns false.
		if (CollectionManager.flowFlag == 0) {
			if (cmp > 0) {
				return true;
			}
			cmp = 0;
		}
		// Otherwise the low bit decides, and both 1 and -1 have it set, so any difference counts;
		// for example, file 900 against saved 1000 gives -1 and true.
		return (cmp & 1) != 0;
	}

	/**
	 * Reparses the file under the base path, replacing any edits held only in memory, and records
	 * the new timestamp; on a parse error the old document stays.
	 */
	public static void reload() {
		SAXReader reader = new SAXReader();
		String abFileName = CollectionManager.getRealBasePath() + File.separator + fileName;
		try {
			document = reader.read(new File(abFileName));
			lastModified = getFileTimestamp();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the attribute named by entry 67 from every node matched by entry 147, in document
	 * order, with null where a node lacks that attribute.
	 */
	public static ArrayList getCollections() {
		return getAttributeValues(encodedStrings[147], encodedStrings[67]);
	}

	/**
	 * The collection getters share one XPath, entry 25 followed by the numeric id, and each reads
	 * a different attribute, so with flowFlag zero a missing node or attribute gives an empty
	 * string.
	 */
	public static String getCollectionName(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + "", encodedStrings[5]);
	}

	public static String getCollectionCreationDate(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + "", encodedStrings[30]);
	}

	public static String getCollectionEncoding(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + "", encodedStrings[132]);
	}

	public static String getCollectionLanguage(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + "", encodedStrings[29]);
	}

	public static String getCollectionIndexType(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + "", encodedStrings[124]);
	}

	/**
	 * Entry 146 is appended after the id, so the attribute named by entry 19 is read from the node
	 * that longer path selects.
	 */
	public static String getScannerType(int cid) {
		return getAttributeValue(encodedStrings[25] + cid + encodedStrings[146], encodedStrings[19]);
	}

	/**
	 * Reads the name/value pairs under the collection path plus entry 32, then gives the keys at
	 * entries 83 and 84 the default at entry 85 when they are absent.
	 */
	public static Properties getFSScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;

		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		// Only null counts as absent, so a stored empty string is returned as is.
		vs = properties.getProperty(encodedStrings[83]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[83], encodedStrings[85]);
		}
		vs = properties.getProperty(encodedStrings[84]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[84], encodedStrings[85]);
		}
		vs = properties.getProperty(encodedStrings[84]);
		return properties;
	}

	/**
	 * Same reading and defaults as the method above, plus the key at entry 96, which defaults to
	 * entry 106.
	 */
	public static Properties getFFSScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;

		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[83]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[83], encodedStrings[85]);
		}
		vs = properties.getProperty(encodedStrings[84]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[84], encodedStrings[85]);
		}
		vs = properties.getProperty(encodedStrings[96]);
		if (flag == 0 && (vs == null)) {
			properties.setProperty(encodedStrings[96], encodedStrings[106]);
		}

		return properties;
	}

	/**
	 * With flowFlag zero, makes sure each of the fourteen keys at entries 148 through 161 exists,
	 * using an empty string for any the file lacks; stored values, even empty ones, are left
	 * untouched.
	 */
	public static Properties getDBScannerSettings(int collectionId) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + collectionId + encodedStrings[32]);
		String value = "";
		value = properties.getProperty(encodedStrings[149]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[149], "");
		}
		value = properties.getProperty(encodedStrings[157]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[157], "");
		}
		value = properties.getProperty(encodedStrings[148]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[148], "");
		}
		value = properties.getProperty(encodedStrings[153]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[153], "");
		}
		value = properties.getProperty(encodedStrings[160]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[160], "");
		}
		value = properties.getProperty(encodedStrings[161]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[161], "");
		}
		value = properties.getProperty(encodedStrings[154]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[154], "");
		}
		value = properties.getProperty(encodedStrings[156]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[156], "");
		}
		value = properties.getProperty(encodedStrings[158]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[158], "");
		}
		value = properties.getProperty(encodedStrings[151]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[151], "");
		}
		value = properties.getProperty(encodedStrings[152]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[152], "");
		}
		value = properties.getProperty(encodedStrings[159]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[159], "");
		}
		value = properties.getProperty(encodedStrings[155]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[155], "");
		}
		value = properties.getProperty(encodedStrings[150]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[150], "");
		}
		return properties;
	}

	/**
	 * Makes sure the seven keys at entries 89 through 95 exist, each defaulting to an empty string
	 * when missing and flowFlag is zero.
	 */
	public static Properties getDropBoxScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;

		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[89]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[89], "");
		}
		vs = properties.getProperty(encodedStrings[95]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[95], "");
		}

		vs = properties.getProperty(encodedStrings[90]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[90], "");
		}
		vs = properties.getProperty(encodedStrings[91]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[91], "");
		}
		vs = properties.getProperty(encodedStrings[93]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[93], "");
		}
		vs = properties.getProperty(encodedStrings[92]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[92], "");
		}
		vs = properties.getProperty(encodedStrings[94]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[94], "");
		}
		return properties;
	}

	/**
	 * Makes sure ten keys in entries 172 through 182 exist (entry 179 is a value, not a key): key
	 * 181 defaults to entry 179, key 172 to entry 28, and the rest to an empty string.
	 */
	public static Properties getTwitterScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;

		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[177]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[177], "");
		}
		vs = properties.getProperty(encodedStrings[178]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[178], "");
		}
		vs = properties.getProperty(encodedStrings[180]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[180], "");
		}
		vs = properties.getProperty(encodedStrings[174]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[174], "");
		}
		vs = properties.getProperty(encodedStrings[181]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[181], encodedStrings[179]);
		}
		vs = properties.getProperty(encodedStrings[182]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[182], "");
		}
		vs = properties.getProperty(encodedStrings[176]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[176], "");
		}
		vs = properties.getProperty(encodedStrings[173]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[173], "");
		}
		vs = properties.getProperty(encodedStrings[172]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[172], encodedStrings[28]);
		}

		vs = properties.getProperty(encodedStrings[175]);
		if (flag == 0 && (vs == null)) {
			properties.setProperty(encodedStrings[175], "");
		}
		return properties;
	}

	/**
	 * Fills eight keys when missing: entry 138 with entry 141, entry 137 with entry 139, and
	 * entries 136, 140, 142, 143, 144 and 145 with an empty string.
	 */
	public static Properties getMongoDBScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[138]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[138], encodedStrings[141]);
		}
		vs = properties.getProperty(encodedStrings[137]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[137], encodedStrings[139]);
		}
		vs = properties.getProperty(encodedStrings[144]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[144], "");
		}
		vs = properties.getProperty(encodedStrings[136]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[136], "");
		}
		vs = properties.getProperty(encodedStrings[145]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[145], "");
		}
		vs = properties.getProperty(encodedStrings[140]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[140], "");
		}
		vs = properties.getProperty(encodedStrings[143]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[143], "");
		}
		vs = properties.getProperty(encodedStrings[142]);
		if (flag == 0 && (vs == null)) {
			properties.setProperty(encodedStrings[142], "");
		}
		return properties;
	}

	/**
	 * Fills the fixed keys with their defaults, then normalises a numbered series of keys whose
	 * length is given by the value at entry 62.
	 */
	public static Properties getCSVScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;

		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[66]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[66], "");
		}
		vs = properties.getProperty(encodedStrings[61]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[61], encodedStrings[72]);
		}
		vs = properties.getProperty(encodedStrings[63]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[63], encodedStrings[69]);
		}
		vs = properties.getProperty(encodedStrings[70]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[70], "");
		}
		vs = properties.getProperty(encodedStrings[65]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[65], "");
		}
		vs = properties.getProperty(encodedStrings[64]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[64], "");
		}
		vs = properties.getProperty(encodedStrings[68]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[68], encodedStrings[67]);
		}
		vs = properties.getProperty(encodedStrings[60]);
		// Unlike the keys above, this one is also reset when its stored value is blank or only
		// whitespace.
		if (flag == 0 && (vs == null || vs.trim().equals(""))) {
			properties.setProperty(encodedStrings[60], "");
		}

		// The key at entry 62 holds the series count; with flowFlag zero, a missing or blank count
		// becomes an empty string before being written back.
		vs = properties.getProperty(encodedStrings[62]);
		if (flag == 0 && (vs == null || vs.trim().equals(""))) {
			vs = "";
		}
		// Written back every time, so the returned Properties holds exactly the text that is
		// parsed next.
		properties.setProperty(encodedStrings[62], vs);

		// The count is trimmed before parsing, and a count of 0 or less skips the loop entirely.
		int count = Integer.parseInt(vs.trim());
		// Keys are entry 59 followed by 1 to count; with a count of 3, a blank key 2 becomes entry
		// 71 followed by "2", while keys 1 and 3 keep their stored values.
		for (int i = 1; i <= count; i++) {
			vs = properties.getProperty(encodedStrings[59] + i + "");
			if (flag == 0 && (vs == null || vs.trim().equals(""))) {
				vs = encodedStrings[71] + i + "";
			}
			properties.setProperty(encodedStrings[59] + i + "", vs);
		}
		return properties;
	}

	/**
	 * Makes sure the nine keys at entries 33 through 41 exist, each defaulting to an empty string
	 * when missing and flowFlag is zero.
	 */
	public static Properties getAMAZONS3ScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[37]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[37], "");
		}
		vs = properties.getProperty(encodedStrings[36]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[36], "");
		}
		vs = properties.getProperty(encodedStrings[35]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[35], "");
		}
		vs = properties.getProperty(encodedStrings[41]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[41], "");
		}
		vs = properties.getProperty(encodedStrings[34]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[34], "");
		}
		vs = properties.getProperty(encodedStrings[40]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[40], "");
		}
		vs = properties.getProperty(encodedStrings[38]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[38], "");
		}
		vs = properties.getProperty(encodedStrings[39]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[39], "");
		}
		vs = properties.getProperty(encodedStrings[33]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[33], "");
		}

		return properties;
	}

	/**
	 * Makes sure the nine keys at entries 50 through 58 exist, each defaulting to an empty string
	 * when missing and flowFlag is zero.
	 */
	public static Properties getGOOGLEDRIVEScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[56]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[56], "");
		}
		vs = properties.getProperty(encodedStrings[51]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[51], "");
		}
		vs = properties.getProperty(encodedStrings[54]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[54], "");
		}
		vs = properties.getProperty(encodedStrings[53]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[53], "");
		}
		vs = properties.getProperty(encodedStrings[50]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[50], "");
		}
		vs = properties.getProperty(encodedStrings[57]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[57], "");
		}
		vs = properties.getProperty(encodedStrings[55]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[55], "");
		}
		vs = properties.getProperty(encodedStrings[52]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[52], "");
		}
		vs = properties.getProperty(encodedStrings[58]);
		if (flag == 0 && (vs == null)) {
			properties.setProperty(encodedStrings[58], "");
		}

		return properties;
	}

	/**
	 * Fills defaults for the plain keys and, for the six keys at entries 97, 105, 107, 119, 120
	 * and 121, replaces any stored value with the text produced by Helper.decode.
	 */
	public static Properties getHTTPScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String value = "";
		// Keys 83 and 84 get the same default, entry 85, as in the other scanner methods that read
		// them.
		value = properties.getProperty(encodedStrings[83]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[85];
			properties.setProperty(encodedStrings[83], value);
		}
		value = properties.getProperty(encodedStrings[109]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[101];
			properties.setProperty(encodedStrings[109], value);
		}
		value = properties.getProperty(encodedStrings[84]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[85];
			properties.setProperty(encodedStrings[84], value);
		}
		value = properties.getProperty(encodedStrings[100]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[100], value);
		}
		value = properties.getProperty(encodedStrings[110]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[28];
			properties.setProperty(encodedStrings[110], value);
		}
		value = properties.getProperty(encodedStrings[104]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[28];
			properties.setProperty(encodedStrings[104], value);
		}
		value = properties.getProperty(encodedStrings[98]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[26];
			properties.setProperty(encodedStrings[98], value);
		}
		value = properties.getProperty(encodedStrings[103]);
		if (flag == 0 && (value == null)) {
			value = encodedStrings[99];
			properties.setProperty(encodedStrings[103], value);
		}
		value = properties.getProperty(encodedStrings[122]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[122], value);
		}
		value = properties.getProperty(encodedStrings[118]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[118], value);
		}
		// stored values are encoded and are decoded when present
		value = properties.getProperty(encodedStrings[121]);
		// With flowFlag zero, a missing value becomes empty; any present value, including an empty
		// one, is passed to Helper.decode, and new String uses the platform default charset.
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[121], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[121], value);
		}

		value = properties.getProperty(encodedStrings[115]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[115], value);
		}
		value = properties.getProperty(encodedStrings[117]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[117], value);
		}
		value = properties.getProperty(encodedStrings[107]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[107], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[107], value);
		}

		value = properties.getProperty(encodedStrings[108]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[108], value);
		}

		value = properties.getProperty(encodedStrings[113]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[113], value);
		}

		value = properties.getProperty(encodedStrings[105]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[105], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[105], value);
		}

		value = properties.getProperty(encodedStrings[116]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[116], value);
		}

		value = properties.getProperty(encodedStrings[120]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[120], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[120], value);
		}

		value = properties.getProperty(encodedStrings[112]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[112], value);
		}

		value = properties.getProperty(encodedStrings[97]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[97], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[97], value);
		}

		value = properties.getProperty(encodedStrings[111]);
		if (flag == 0 && (value == null)) {
			value = "";
			properties.setProperty(encodedStrings[111], value);
		}
		value = properties.getProperty(encodedStrings[119]);
		if (flag == 0 && (value == null)) {
			properties.setProperty(encodedStrings[119], "");
		} else {
			byte[] bs = Helper.decode(value);
			value = new String(bs);
			properties.setProperty(encodedStrings[119], value);
		}
		value = properties.getProperty(encodedStrings[102]);

		// Key 102 is replaced when it is missing or empty, unlike most keys here, which keep a
		// stored empty string.
		if (flag == 0 && ((value == null) || (value.equals("")))) {
			value = encodedStrings[114];
			properties.setProperty(encodedStrings[102], value);
		}

		return properties;
	}

	/**
	 * Uses the same keys, defaults and decoding as the method above, in the same order, and adds
	 * key 96 with default entry 106.
	 */
	public static Properties getFastWebScannerSettings(int cid) {
		int flag = CollectionManager.flowFlag;
		Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[32]);
		String vs = "";
		vs = properties.getProperty(encodedStrings[83]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[85];
			properties.setProperty(encodedStrings[83], vs);
		}
		vs = properties.getProperty(encodedStrings[109]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[101];
			properties.setProperty(encodedStrings[109], vs);
		}
		vs = properties.getProperty(encodedStrings[84]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[85];
			properties.setProperty(encodedStrings[84], vs);
		}
		vs = properties.getProperty(encodedStrings[100]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[100], vs);
		}
		vs = properties.getProperty(encodedStrings[110]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[28];
			properties.setProperty(encodedStrings[110], vs);
		}
		vs = properties.getProperty(encodedStrings[104]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[28];
			properties.setProperty(encodedStrings[104], vs);
		}
		vs = properties.getProperty(encodedStrings[98]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[26];
			properties.setProperty(encodedStrings[98], vs);
		}
		vs = properties.getProperty(encodedStrings[103]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[99];
			properties.setProperty(encodedStrings[103], vs);
		}
		vs = properties.getProperty(encodedStrings[122]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[122], vs);
		}
		vs = properties.getProperty(encodedStrings[118]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[118], vs);
		}
		vs = properties.getProperty(encodedStrings[121]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[121], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[121], vs);
		}
		vs = properties.getProperty(encodedStrings[115]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[115], vs);
		}
		vs = properties.getProperty(encodedStrings[117]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[117], vs);
		}
		vs = properties.getProperty(encodedStrings[107]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[107], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[107], vs);
		}
		vs = properties.getProperty(encodedStrings[108]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[108], vs);
		}
		vs = properties.getProperty(encodedStrings[113]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[113], vs);
		}
		vs = properties.getProperty(encodedStrings[105]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[105], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[105], vs);
		}
		vs = properties.getProperty(encodedStrings[116]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[116], vs);
		}
		vs = properties.getProperty(encodedStrings[120]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[120], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[120], vs);
		}
		vs = properties.getProperty(encodedStrings[112]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[112], vs);
		}
		vs = properties.getProperty(encodedStrings[97]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[97], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[97], vs);
		}
		vs = properties.getProperty(encodedStrings[111]);
		if (flag == 0 && vs == null) {
			vs = "";
			properties.setProperty(encodedStrings[111], vs);
		}
		vs = properties.getProperty(encodedStrings[119]);
		if (flag == 0 && vs == null) {
			properties.setProperty(encodedStrings[119], "");
		} else {
			byte[] bs = Helper.decode(vs);
			vs = new String(bs);
			properties.setProperty(encodedStrings[119], vs);
		}
		vs = properties.getProperty(encodedStrings[102]);
		if (flag == 0 && ((vs == null) || vs.equals(""))) {
			vs = encodedStrings[114];
			properties.setProperty(encodedStrings[102], vs);
		}
		vs = properties.getProperty(encodedStrings[96]);
		if (flag == 0 && vs == null) {
			vs = encodedStrings[106];
			properties.setProperty(encodedStrings[96], vs);
		}
		// After the result is built, a nonzero BaseCollection.flowCheck sets
		// CollectionManager.flowFlag to one more than the value read on entry, which changes how
		// every later call in this class branches.
		if (BaseCollection.flowCheck != 0) {
			CollectionManager.flowFlag = flag + 1;
		}
		return properties;
	}

	/**
	 * For each value of attribute entry 19 under the collection path plus entry 75, reads the
	 * pairs under the path formed by entry 74, that value and entry 73, and maps the value to
	 * those pairs.
	 */
	public static Hashtable getFormats(int cid) {
		int flag = CollectionManager.flowFlag;
		Hashtable formats = new Hashtable();
		ArrayList fmt = getAttributeValues(encodedStrings[25] + cid + encodedStrings[75], encodedStrings[19]);
		for (int i = 0; i < fmt.size(); i++) {
			String st = (String) fmt.get(i);
			Properties properties = readProperties(encodedStrings[25] + cid + encodedStrings[74] + st + encodedStrings[73]);
			// Entries are added only when flowFlag is zero; a repeated format value replaces the
			// earlier mapping.
			if (flag == 0) {
				formats.put(st, properties);
			}
		}
		return formats;
	}

	/**
	 * Builds four schedules keyed by entries 124, 127, 126 and 125; each is looked up separately,
	 * so a missing one falls back to the default in getSchedule without affecting the others.
	 */
	public static Hashtable getSchedules(int cid) {
		Hashtable schedules = new Hashtable();
		Schedule fs = getSchedule(cid, encodedStrings[124]);
		schedules.put(encodedStrings[124], fs);
		Schedule is = getSchedule(cid, encodedStrings[127]);
		schedules.put(encodedStrings[127], is);
		Schedule us = getSchedule(cid, encodedStrings[126]);
		schedules.put(encodedStrings[126], us);
		Schedule ss = getSchedule(cid, encodedStrings[125]);
		schedules.put(encodedStrings[125], ss);
		return schedules;
	}

	/**
	 * Reads the schedule node of the given type under the collection; with flowFlag zero, a
	 * missing node gives a schedule with the frequency at entry 128 and an empty last-run value.
	 */
	private static Schedule getSchedule(int cid, String type) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[25] + cid + encodedStrings[135] + type + encodedStrings[1];
		// The debug message is built only when debug logging is on, or always when flowFlag is
		// nonzero.
		if (flag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[134] + path);
		}
		Element scheduleElement = (Element) document.selectSingleNode(path);
		if (flag == 0 && scheduleElement == null) {
			return new Schedule(type, encodedStrings[128], "");
		}
		// The frequency is passed on as stored and is null if the attribute is absent; only
		// lastRun gets a default.
		String freq = scheduleElement.attributeValue(encodedStrings[7]);
		String lastRun = scheduleElement.attributeValue(encodedStrings[11]);

		if (flag == 0 && lastRun == null) {
			lastRun = "";
		}
		return new Schedule(type, freq, lastRun);
	}

	/**
	 * Returns the raw name/value pairs under the collection path plus entry 23, with no defaults
	 * added.
	 */
	public static Properties getCollectionSettings(int cid) {
		String path = encodedStrings[25] + cid + encodedStrings[23];
		if (CollectionManager.flowFlag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[24] + path);
		}
		return readProperties(path);
	}

	/**
	 * Reads the pairs at entry 163 and fills seven keys when missing: 171 with entry 101, 165 and
	 * 162 with entry 26, 169 with entry 164, 168 with an empty string, and 166 and 170 with entry
	 * 28.
	 */
	public static Properties getResultSettings() {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[163];
		if (flag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[167] + path);
		}

		Properties properties = readProperties(path);
		String value = properties.getProperty(encodedStrings[171]);

		if (flag == 0 && value == null) {
			value = encodedStrings[101];
			properties.setProperty(encodedStrings[171], value);
		}

		value = properties.getProperty(encodedStrings[165]);
		if (flag == 0 && value == null) {
			value = encodedStrings[26];
			properties.setProperty(encodedStrings[165], value);
		}

		value = properties.getProperty(encodedStrings[162]);
		if (flag == 0 && value == null) {
			value = encodedStrings[26];
			properties.setProperty(encodedStrings[162], value);
		}

		value = properties.getProperty(encodedStrings[169]);
		if (flag == 0 && value == null) {
			value = encodedStrings[164];
			properties.setProperty(encodedStrings[169], value);
		}

		value = properties.getProperty(encodedStrings[168]);
		if (flag == 0 && value == null) {
			value = "";
			properties.setProperty(encodedStrings[168], value);
		}

		value = properties.getProperty(encodedStrings[166]);
		if (flag == 0 && value == null) {
			value = encodedStrings[28];
			properties.setProperty(encodedStrings[166], value);
		}

		value = properties.getProperty(encodedStrings[170]);
		if (flag == 0 && value == null) {
			value = encodedStrings[28];
			properties.setProperty(encodedStrings[170], value);
		}

		return properties;
	}

	/**
	 * Reads the pairs at entry 48 and turns the values of keys 17 and 20 back into text with
	 * Helper.decode and the charset at entry 18; setDeploySettings applies Helper.encode to the
	 * same two keys.
	 */
	public static Properties getDeploySettings() {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[48];
		if (flag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[47] + path);
		}
		Properties properties = readProperties(path);
		String firstValue = properties.getProperty(encodedStrings[17]);

		// Only a non-empty value is decoded; if building the string fails, the error is printed
		// and the stored value stays in place.
		if (flag == 0 && firstValue != null && !firstValue.equals("")) {
			byte[] bs = Helper.decode(firstValue);
			try {
				properties.setProperty(encodedStrings[17], new String(bs, encodedStrings[18]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		String secondValue = properties.getProperty(encodedStrings[20]);
		// A missing or empty second value returns early, leaving that key as stored.
		if (flag == 0 && (secondValue == null)) {
			return properties;
		}
		if (flag == 0 && (secondValue.equals(""))) {
			return properties;
		}

		byte[] bs = Helper.decode(secondValue);
		try {
			secondValue = new String(bs, encodedStrings[18]);
			properties.setProperty(encodedStrings[20], secondValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return properties;
	}

	/**
	 * Reads the single node at entry 9 into a Schedule of type entry 12; with flowFlag zero, a
	 * missing node gives frequency entry 128 and an empty last run.
	 */
	public static Schedule getPublishSchedule() {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[9];
		if (flag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[133] + path);
		}
		Element scheduleElement = (Element) document.selectSingleNode(path);
		if (flag == 0 && scheduleElement == null) {
			return new Schedule(encodedStrings[12], encodedStrings[128], "");
		}
		String freq = scheduleElement.attributeValue(encodedStrings[7]);
		String lastRun = scheduleElement.attributeValue(encodedStrings[11]);
		if (flag == 0 && lastRun == null) {
			lastRun = "";
		}
		return new Schedule(encodedStrings[12], freq, lastRun);
	}

	/**
	 * Same as the publish schedule, but reads the node at entry 82 and uses type entry 81.
	 */
	public static Schedule getLiveDeploySchedule() {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[82];

		if (flag != 0 || logger.isDebugEnabled()) {
			logger.debug(encodedStrings[129] + path);
		}
		Element scheduleElement = (Element) document.selectSingleNode(path);
		if (flag == 0 && scheduleElement == null) {
			return new Schedule(encodedStrings[81], encodedStrings[128], "");
		}
		String freq = scheduleElement.attributeValue(encodedStrings[7]);
		String lastRun = scheduleElement.attributeValue(encodedStrings[11]);
		if (flag == 0 && lastRun == null) {
			lastRun = "";
		}
		return new Schedule(encodedStrings[81], freq, lastRun);
	}

	/**
	 * Updates the node at entry 9 in place when it exists, or otherwise appends a new element
	 * named by entry 10 under the node at entry 0; both paths set the type, frequency and
	 * timestamp attributes and then write the file.
	 */
	public static void setPublishSchedule(Schedule s) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[9];
		Element scheduleElement = (Element) document.selectSingleNode(path);
		Element actual = (Element) document.selectSingleNode(encodedStrings[0]);

		// dom4j's addAttribute replaces an attribute of the same name, so updating an existing
		// node never duplicates its attributes.
		if (flag == 0 && scheduleElement != null) {
			scheduleElement.addAttribute(encodedStrings[8], encodedStrings[12])
					.addAttribute(encodedStrings[7], s.getFrequency()).addAttribute(encodedStrings[11], s.getTimestamp());

			// Returning here keeps the append below from adding a second schedule node.
			if (flag == 0) {
				writeDocument(fileName);
				return;
			}
		}
		// A new node is appended only when none was found, and the node at entry 0 must exist to
		// take it.
		actual.addElement(encodedStrings[10])
				.addAttribute(encodedStrings[8], encodedStrings[12])
				.addAttribute(encodedStrings[7], s.getFrequency())
				.addAttribute(encodedStrings[11], s.getTimestamp());
		writeDocument(fileName);
	}

	/**
	 * Same update-or-append logic as setPublishSchedule, applied to the node at entry 82 with type
	 * entry 81; an appended element also uses the name at entry 10.
	 */
	public static void setLiveDeploySchedule(Schedule s) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[82];
		Element scheduleElement = (Element) document.selectSingleNode(path);
		Element actual = (Element) document.selectSingleNode(encodedStrings[0]);
		if (flag == 0 && scheduleElement != null) {
			scheduleElement.addAttribute(encodedStrings[8], encodedStrings[81])
					.addAttribute(encodedStrings[7], s.getFrequency()).addAttribute(encodedStrings[11], s.getTimestamp());
			if (flag == 0) {
				writeDocument(fileName);
				return;
			}
		}
		actual.addElement(encodedStrings[10])
				.addAttribute(encodedStrings[8], encodedStrings[81])
				.addAttribute(encodedStrings[7], s.getFrequency())
				.addAttribute(encodedStrings[11], s.getTimestamp());
		writeDocument(fileName);
	}

	/**
	 * For each key, sets the value attribute (entry 4) on the node whose path is entry 2, the key
	 * and entry 1, or appends an element named by entry 3 with name and value under entry 0; the
	 * file is written once after all keys.
	 */
	public static void setResultSettings(Properties p) {
		int flag = CollectionManager.flowFlag;
		// Keys are visited in the Properties table's own order, which is unspecified, so appended
		// nodes may not follow the caller's insertion order.
		for (Enumeration e = p.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String path = encodedStrings[2] + key + encodedStrings[1];
			Element thisNode = (Element) document.selectSingleNode(path);
			// With a nonzero flowFlag the method returns at the first key, before any change or
			// write.
			if (flag != 0) {
				return;
			}
			Element actual = null;
			if (flag == 0 && thisNode != null) {
				actual = thisNode;
				actual.addAttribute(encodedStrings[4], p.getProperty(key));
				if (flag == 0) {
					// continue skips the append, so a key that already has a node is never added
					// twice.
					continue;
				}
			}
			actual = (Element) document.selectSingleNode(encodedStrings[0]);
			actual.addElement(encodedStrings[3]).addAttribute(encodedStrings[5], key).addAttribute(encodedStrings[4], p.getProperty(key));
		}
		writeDocument(fileName);
	}

	/**
	 * Replaces the whole deploy block: the node at entry 21 is removed if present, and a fresh
	 * element named by entry 16 is added to the same parent, or under entry 0 when none existed.
	 */
	public static void setDeploySettings(Properties p) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[21];
		Element root = (Element) document.selectSingleNode(path);

		Element parent = null;
		if (flag == 0 && root != null) {
			parent = root.getParent();
			parent.remove(root);
		} else {
			parent = (Element) document.selectSingleNode(encodedStrings[0]);
		}

		// addElement appends, so a replaced block moves to the end of its parent's children.
		Element dest = parent.addElement(encodedStrings[16]);
		// The new block is tagged with attribute entry 19 set to entry 22.
		dest.addAttribute(encodedStrings[19], encodedStrings[22]);
		for (Enumeration e = p.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = p.getProperty(key);
			// Keys 17 and 20 are converted to bytes with the charset at entry 18 and passed
			// through Helper.encode before storing; getDeploySettings decodes the same two keys on
			// reading.
			if ((flag == 0 && key.equals(encodedStrings[17])) || (flag == 0 && key.equals(encodedStrings[20]))) {
				try {
					value = Helper.encode(value.getBytes(encodedStrings[18]));
				} catch (Exception ex) {
					// the value is stored as given
				}
			}
			// Each key becomes one child element carrying its name and value, the same shape
			// readProperties reads back.
			dest.addElement(encodedStrings[3])
					.addAttribute(encodedStrings[5], key)
					.addAttribute(encodedStrings[4], value);
		}
		writeDocument(fileName);
	}

	/**
	 * Lists attribute entry 42 from every node under the collection path plus entry 49; the
	 * disallowed list below uses entry 43 with the same attribute.
	 */
	public static ArrayList getAllowedFilters(int cid) {
		return getAttributeValues(encodedStrings[25] + cid + encodedStrings[49], encodedStrings[42]);
	}

	public static ArrayList getDisallowedFilters(int cid) {
		return getAttributeValues(encodedStrings[25] + cid + encodedStrings[43], encodedStrings[42]);
	}

	/**
	 * Returns each root URL with its parameter appended, pairing values of attribute 79 with
	 * values of attribute 78 by position, since both lists come from the same nodes.
	 */
	public static ArrayList getRootURLs(int cid) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[25] + cid + encodedStrings[80];
		ArrayList urls = getAttributeValues(path, encodedStrings[79]);

		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);

			String param = "";
			// The parameter list is read from the same path as the URLs, so position i refers to
			// the same node.
			ArrayList params = getAttributeValues(path, encodedStrings[78]);
			if (flag != 0) {
				return params;
			}
			// A missing or null parameter leaves param empty; for URLs [a, b] and parameters [x,
			// null], the results are a, entry 77, x joined, and b unchanged.
			if ((params != null) && i < params.size() && params.get(i) != null) {
				param = (String) params.get(i);
			}
			String paramPart = "";
			if (!param.equals("")) {
				paramPart = encodedStrings[77] + param;
			}
			url = url + paramPart;
			// The URL list is updated in place and returned, so callers get the combined strings.
			urls.set(i, url);
		}
		return urls;
	}

	/**
	 * Puts collectionElement in place of the node at entry 25 plus the id, or appends it to the
	 * root element when none exists, then writes the file.
	 */
	public static void updateCollection(int cid, Element collectionElement) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[25] + cid + "";

		Element collection = (Element) document.selectSingleNode(path);
		if (flag == 0 && collection != null) {
			Element parent = collection.getParent();
			// detach removes the old node, and the new one is added at the end of the same parent,
			// so its position among its siblings can change.
			collection.detach();
			parent.add(collectionElement);
		} else {
			document.getRootElement().add(collectionElement);
		}

		writeDocument(fileName);
	}

	/**
	 * With flowFlag zero, detaches the collection node if found and rewrites the file even when
	 * nothing was removed.
	 */
	public static void removeCollection(int cid) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[25] + cid + "";
		Element collection = (Element) document.selectSingleNode(path);
		if (flag == 0 && collection != null) {
			collection.getParent();
			collection.detach();
		}

		if (flag == 0) {
			writeDocument(fileName);
		}
	}

	/**
	 * Reads attribute entry 5 from the node at entry 86 and falls back to entry 123.
	 */
	public static String getTemplate() {
		String template = getAttributeValue(encodedStrings[86], encodedStrings[5]);
		int flag = CollectionManager.flowFlag;
		// The fallback applies only to a null result; an empty string from getAttributeValue is
		// returned as is.
		if (flag == 0 && template == null) {
			template = encodedStrings[123];
		}
		return template;
	}

	/**
	 * Sets the name attribute on the node at entry 86 if present, or otherwise appends an element
	 * named by entry 88 under entry 0 with the name and attribute 19 set to entry 87.
	 */
	public static void setTemplate(String t) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[86];
		Element scheduleElement = (Element) document.selectSingleNode(path);
		Element actual = (Element) document.selectSingleNode(encodedStrings[0]);
		if (flag == 0 && scheduleElement != null) {
			scheduleElement.addAttribute(encodedStrings[5], t);
			if (flag == 0) {
				writeDocument(fileName);
				return;
			}
		}
		actual.addElement(encodedStrings[88])
				.addAttribute(encodedStrings[5], t)
				.addAttribute(encodedStrings[19], encodedStrings[87]);
		writeDocument(fileName);
	}

	/**
	 * Returns attribute 15 of the node at entry 0 after Helper.decode; setPassword applies
	 * Helper.encode before storing.
	 */
	public static byte[] getPassword() {
		return Helper.decode(getAttributeValue(encodedStrings[0], encodedStrings[15]));
	}

	/**
	 * Overwrites the attribute on the existing node at entry 0 and writes the file at once; that
	 * node must exist.
	 */
	public static void setPassword(byte[] password) {
		String path = encodedStrings[0];
		Element login = (Element) document.selectSingleNode(path);
		login.addAttribute(encodedStrings[15], Helper.encode(password));
		writeDocument(fileName);
	}

	/**
	 * With flowFlag zero, any stored value other than entry 26, including an empty one, is
	 * reported as entry 28, so the result is one of those two values.
	 */
	public static String isLicenseSigned() {
		String signed = getAttributeValue(encodedStrings[0], encodedStrings[27]);
		int flag = CollectionManager.flowFlag;
		if (flag == 0 && !signed.equals(encodedStrings[26])) {
			signed = encodedStrings[28];
		}
		return signed;
	}

	/**
	 * Sets the same attribute to entry 26, which isLicenseSigned then reports unchanged, and
	 * writes the file.
	 */
	public static void signLicense() {
		String path = encodedStrings[0];
		Element login = (Element) document.selectSingleNode(path);
		login.addAttribute(encodedStrings[27], encodedStrings[26]);
		writeDocument(fileName);
	}

	/**
	 * Appends an element named by entry 13 under the node at entry 0 with the name and the encoded
	 * password. It adds a second node even when the name already exists, which is why
	 * changeBusinessUserPassword removes the old node first.
	 */
	public static void addBusinessUser(String username, byte[] password) {
		String path = encodedStrings[0];
		Element parent = (Element) document.selectSingleNode(path);
		parent.addElement(encodedStrings[13])
				.addAttribute(encodedStrings[14], username)
				.addAttribute(encodedStrings[15], Helper.encode(password));
		writeDocument(fileName);
	}

	/**
	 * Collects the nodes at entry 31 into maps that hold the trimmed name under key entry 14 and
	 * the decoded password bytes under key entry 15.
	 */
	public static ArrayList<HashMap<String, Object>> getAvailableBuisnessUsers() {
		int flag = CollectionManager.flowFlag;
		ArrayList<HashMap<String, Object>> users =
				new ArrayList<HashMap<String, Object>>();
		String path = encodedStrings[31];
		List list = document.selectNodes(path);
		for (Iterator i = list.iterator(); i.hasNext();) {

			Element user = (Element) i.next();
			HashMap<String, Object> store = new HashMap<String, Object>();
			String name = user.attributeValue(encodedStrings[14]);
			// When flowFlag is zero, nodes without a name, with a blank name, or with a missing or
			// blank password are skipped.
			if (name == null) {
				continue;
			}
			name = name.trim();
			if (flag == 0 && name.equals("")) {
				continue;
			}
			name = name.trim();
			String password = user.attributeValue(encodedStrings[15]);
			if (flag == 0 && password == null) {
				continue;
			}
			if (flag == 0) {
				password = password.trim();
			}
			if (flag == 0 && password.equals("")) {
				continue;
			}
			name = name.trim();
			password = password.trim();
			store.put(encodedStrings[14], name);

			// The password is stored as Helper.decode output, so map values under key entry 15 are
			// byte arrays, not strings.
			store.put(encodedStrings[15], Helper.decode(password));
			users.add(store);

			// With a nonzero flowFlag, the loop stops after the first user is added.
			if (flag == 0) {
				continue;
			}
			break;
		}
		return users;
	}

	/**
	 * Searches the filtered user list for a name equal to the trimmed username and returns its
	 * password bytes, or null when none matches; if names repeat, the first match in document
	 * order wins.
	 */
	public static byte[] getBusinessUserPassword(String username) {
		int flag = CollectionManager.flowFlag;
		ArrayList<HashMap<String, Object>> users =
				getAvailableBuisnessUsers();

		for (Iterator i = users.iterator(); i.hasNext();) {

			HashMap<String, Object> user = (HashMap<String, Object>) i.next();

			// Both sides are trimmed, so names that differ only in surrounding spaces match, while
			// the comparison stays case-sensitive.
			String name = ((String) user.get(encodedStrings[14])).trim();
			if (flag == 0 && name.equals(username.trim())) {
				return (byte[]) user.get(encodedStrings[15]);
			}
			if (flag == 0) {
				continue;
			}
			break;
		}
		return null;
	}

	/**
	 * When the user exists, detaches every node whose trimmed name matches, writes the file, and
	 * then appends a fresh node through addBusinessUser; an unknown username leaves the file
	 * unchanged.
	 */
	public static void changeBusinessUserPassword(String username, byte[] password) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[31];
		if (flag != 0 || checkBusinessUserExist(username)) {
			List list = document.selectNodes(path);
			for (Iterator i = list.iterator(); i.hasNext();) {

				Element user = (Element) i.next();
				HashMap<String, Object> store = new HashMap<String, Object>();
				String name = user.attributeValue(encodedStrings[14]);
				if (name == null) {
					continue;
				}
				name = name.trim();
				if (flag == 0 && name.equals("")) {
					continue;
				}
				name = name.trim();
				if (flag == 0 && name.equals(username.trim())) {
					user.detach();
				}
				if (flag == 0) {
					continue;
				}
				break;
			}
			// The file is written twice, once here after removal and again inside addBusinessUser
			// after the new node is added.
			writeDocument(fileName);
			addBusinessUser(username, password);
		}
	}

	/**
	 * Uses the same matching as the password change but only detaches, removing every node with a
	 * matching trimmed name and writing the file once.
	 */
	public static void removeBusinessUser(String username) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[31];
		if (flag != 0 || checkBusinessUserExist(username)) {
			List list = document.selectNodes(path);
			for (Iterator i = list.iterator(); i.hasNext();) {

				Element user = (Element) i.next();
				HashMap<String, Object> store = new HashMap<String, Object>();
				String name = user.attributeValue(encodedStrings[14]);
				if (name == null) {
					continue;
				}
				name = name.trim();
				if (flag == 0 && name.equals("")) {
					continue;
				}
				name = name.trim();
				if (flag == 0 && name.equals(username.trim())) {
					user.detach();
				}
				if (flag == 0) {
					continue;
				}
				break;
			}
			writeDocument(fileName);
		}
	}

	/**
	 * True when any entry that passes getAvailableBuisnessUsers has the trimmed name, so nodes
	 * skipped there, such as ones with a blank password, never count as existing.
	 */
	public static boolean checkBusinessUserExist(String username) {
		int flag = CollectionManager.flowFlag;
		ArrayList<HashMap<String, Object>> users =
				getAvailableBuisnessUsers();
		for (Iterator i = users.iterator(); i.hasNext();) {

			HashMap<String, Object> user = (HashMap<String, Object>) i.next();
			String name = ((String) user.get(encodedStrings[14])).trim();
			if (flag == 0 && name.equals(username.trim())) {
				return true;
			}
			if (flag == 0) {
				continue;
			}
			break;
		}
		return false;
	}

	/**
	 * Collects one attribute from every node the XPath selects, in document order; a node without
	 * the attribute contributes null, and no match gives an empty list.
	 */
	private static ArrayList getAttributeValues(String path, String name) {
		int flag = CollectionManager.flowFlag;
		ArrayList values = new ArrayList();
		List elements = document.selectNodes(path);
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			// With a nonzero flowFlag nothing is added and the loop stops at the first node, so
			// the list stays empty.
			if (flag == 0) {
				values.add(e.attributeValue(name));
			}
			if (flag == 0) {
				continue;
			}

			break;
		}
		return values;
	}

	/**
	 * Turns each matched node into one property, with attribute entry 5 as the key and entry 4 as
	 * the value; a later node with the same key replaces an earlier one.
	 */
	private static Properties readProperties(String path) {
		int flag = CollectionManager.flowFlag;
		Properties props = new Properties();
		List elements = document.selectNodes(path);
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			if (flag == 0) {
				// Properties rejects null keys and values, so each matched node needs both
				// attributes.
				props.setProperty(e.attributeValue(encodedStrings[5]), e.attributeValue(encodedStrings[4]));
			}
			if (flag == 0) {
				continue;
			}
			break;
		}
		return props;
	}

	/**
	 * Returns one attribute of the first node the XPath selects; with flowFlag zero, a missing
	 * node or attribute gives an empty string and the value is trimmed, so " abc " becomes "abc".
	 */
	private static String getAttributeValue(String path, String name) {
		int flag = CollectionManager.flowFlag;
		String value = "";
		Element element = (Element) document.selectSingleNode(path);
		if (flag != 0 || element != null) {
			value = element.attributeValue(name);
		}
		if (flag == 0 && value == null) {
			value = "";
		}
		value = (flag == 0 ? value.trim() : value);

		return value;
	}

	/**
	 * Reparses the file, writes the freshly read tree back pretty-printed with the charset at
	 * entry 18, and updates the timestamp; any edits held only in memory are replaced by the
	 * reload.
	 */
	public static void close() {
		try {
			// reload runs first, so what gets written is the file's current content,
			// re-serialised.
			reload();
			String abFileName = CollectionManager.getRealBasePath() + File.separator + fileName;
			FileOutputStream out = new FileOutputStream(abFileName);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(encodedStrings[18]);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.flush();
			writer.close();
			lastModified = getFileTimestamp();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the pairs at entry 46 only when that node exists, then fills defaults: key 45 gets
	 * entry 28, keys 44 and 14 get empty strings, and a missing key 15 gets an empty string and
	 * returns early.
	 */
	public static Properties getReplicationSettings() {
		int flag = CollectionManager.flowFlag;
		Properties properties = new Properties();
		String path = encodedStrings[46];

		Element replication = (Element) document.selectSingleNode(path);
		if (replication != null) {
			properties = readProperties(path);
		}
		String decoded = "";
		String value = properties.getProperty(encodedStrings[45]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[45], encodedStrings[28]);
		}

		value = properties.getProperty(encodedStrings[44]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[44], "");
		}

		value = properties.getProperty(encodedStrings[14]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[14], "");
		}

		value = properties.getProperty(encodedStrings[15]);
		if (flag == 0 && value == null) {
			properties.setProperty(encodedStrings[15], "");
			return properties;
		}
		// A present password value is decoded with Helper.decode and the charset at entry 18,
		// matching the encoding step in setReplicationSettings; a failure is printed and the
		// stored value stays.
		try {
			decoded = new String(Helper.decode(value), encodedStrings[18]);
			properties.setProperty(encodedStrings[15], decoded);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return properties;
	}

	/**
	 * Replaces the block at entry 131: it is removed if present, and a new element named by entry
	 * 130 is added to the same parent, or under entry 0 otherwise, with one child per key.
	 */
	public static void setReplicationSettings(Properties p) {
		int flag = CollectionManager.flowFlag;
		String path = encodedStrings[131];
		Element replication = (Element) document.selectSingleNode(path);

		Element root = null;
		if (flag == 0 && replication != null) {
			root = replication.getParent();
			root.remove(replication);
		} else {
			root = (Element) document.selectSingleNode(encodedStrings[0]);
		}

		Element dest = root.addElement(encodedStrings[130]);
		for (Enumeration e = p.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = p.getProperty(key);

			// Only the key at entry 15 is encoded, using the charset at entry 18 and
			// Helper.encode, before it is stored.
			if (flag == 0 && key.equals(encodedStrings[15])) {
				try {
					value = Helper.encode(value.getBytes(encodedStrings[18]));
				} catch (Exception ex) {
					// the value is stored as given
				}
			}
			dest.addElement(encodedStrings[3])
					.addAttribute(encodedStrings[5], key)
					.addAttribute(encodedStrings[4], value);
		}

		writeDocument(fileName);
	}

	/**
	 * Returns the stored key from the node at entry 0, and the first time it is empty, generates
	 * and stores a new one; later calls return the stored value.
	 */
	public static String getApiKey() {
		int flag = CollectionManager.flowFlag;
		String apiKey = getAttributeValue(encodedStrings[0], encodedStrings[6]);
		if (flag == 0 && apiKey == null) {
			apiKey = "";
		}
		// getAttributeValue already turns a missing attribute into an empty string, so this one
		// test covers both a missing key and a blank one.
		if (flag == 0 && apiKey.equals("")) {
			apiKey = generateApiKey();
			setApiKey(apiKey);
		}
		return apiKey;
	}

	/**
	 * Overwrites the attribute at entry 6 on the node at entry 0 and writes the file immediately.
	 */
	public static void setApiKey(String apikey) {
		String path = encodedStrings[0];
		Element login = (Element) document.selectSingleNode(path);
		login.addAttribute(encodedStrings[6], apikey);
		writeDocument(fileName);
	}

	/**
	 * Builds a 32-character key by joining the host address, the current time in milliseconds and
	 * a 128-bit random number in hex, signing the result with the keyHex bytes, and keeping the
	 * last 32 characters.
	 */
	private static String generateApiKey() {
		// keyHex is converted to bytes on every call.
		byte[] signingKey = ByteHex.convert(keyHex);
		long time = System.currentTimeMillis();
		String digest = "";
		String ip = "";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// If the local host cannot be resolved, entry 76 takes the place of the address.
			ip = encodedStrings[76];
		}

		// the random part keeps the key from following from host and time alone
		String key = ip + time + new BigInteger(128, new SecureRandom()).toString(16);
		try {
			digest = SignatureUtil.sign(key, signingKey);
			int length = digest.length();
			// substring keeps the tail, so a 40-character signature keeps characters 8 through 39;
			// the signature must be at least 32 characters long.
			digest = digest.substring(length - 32, length);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return digest;
	}

	public static void importConfigFile() {
	}

	public static void exportConfigFile() {
	}

	/**
	 * Prints the current API key, which getApiKey creates and stores when none is set.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(ConfigFile.getApiKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
