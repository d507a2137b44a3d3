/*
 * Keeps replication settings and a replication schedule in one XML document held in static fields,
 * loaded from and saved to a file under CollectionManager's real base path. load or reload must
 * run before any getter or setter, because they all read the static document, and each setter
 * rewrites the whole file through saveToFile. lastModifiedTime holds the file's timestamp after
 * each read or write, so isModified reports changes made to the file since then. The element
 * paths, attribute names, file name and charset come from the strings table, which the static
 * initializer fills when the class is first used.
 */
package com.dalteria.index;

import com.dalteria.scheduler.Schedule;
import com.dalteria.util.Helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Stores the replication settings and schedule in an XML file.
 */
public class ReplicationFile {

	/**
	 * Assigned by the static initializer, not by any method.
	 */
	private static String configFileName;
	private static long lastModifiedTime = 0;
	private static Document document = null;
	private static SBLogger logger;	
	private static boolean reloadRequested = false;

	/**
	 * Stores the flag, then parses the file and records its timestamp if it exists. A missing file
	 * starts an empty document holding only the strings[3] root and leaves lastModifiedTime
	 * unchanged. A parse error is printed and document keeps its previous value, which is null on
	 * the first call.
	 */
	static public void load(boolean reloadRequested) {
		try {
			ReplicationFile.reloadRequested = reloadRequested;
			String fileName = CollectionManager.getRealBasePath()
					+ File.separator + configFileName;
			File file = new File(fileName);
			if (file.exists()) {
				SAXReader reader = createReader();
				document = reader.read(new File(fileName));		
				lastModifiedTime = getFileTimestamp();
			} else {
				document = DocumentHelper.createDocument();
				document.addElement(strings[3]);
			}
		} catch (DocumentException de) {
			de.printStackTrace();
		}
	}

	// Reader that does not resolve external entities.
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// If the parser rejects either feature, the error is printed and the reader is still
		// returned without that setting.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException se) {
			se.printStackTrace();
		}
		return reader;
	}

	/**
	 * Pretty-prints the whole document into targetFile under the base path using encoding
	 * strings[7]. The timestamp is read afterwards so isModified does not report this class's own
	 * write; it is taken from configFileName, not targetFile. An IOException is printed and
	 * lastModifiedTime is left as it was.
	 */
	private static void saveToFile(String targetFile) {
		try {
			String fileName = CollectionManager.getRealBasePath()
					+ File.separator + targetFile;
			FileWriter fileWriter = new FileWriter(fileName);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(strings[7]); 
			XMLWriter writer = new XMLWriter(fileWriter, format);
			writer.write(document);
			writer.flush();
			writer.close();
			lastModifiedTime = getFileTimestamp();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private static long getFileTimestamp() {
		String fileName = CollectionManager.getRealBasePath() + File.separator
				+ configFileName;
		File file = new File(fileName);
		return file.lastModified();		
	}

	/**
	 * True when the file on disk is newer than the last load, reload or save; File.lastModified
	 * gives 0 for a missing file, so an absent file yields false.
	 */
	static public boolean isModified() {
		return getFileTimestamp() > lastModifiedTime;
	}

	/**
	 * Unlike load, this has no existence check and no empty-document fallback: any read failure is
	 * printed and the current document is kept.
	 */
	static public void reload() {
			SAXReader reader = createReader();
			String fileName = CollectionManager.getRealBasePath()
					+ File.separator + configFileName;
			try {
				document = reader.read(new File(fileName));
				lastModifiedTime = getFileTimestamp();
			} catch (DocumentException de) {
				de.printStackTrace();
			}
	}

	/**
	 * Collects every element matching nodePath, using attribute strings[2] as key and strings[1]
	 * as value; a later element with the same key overwrites an earlier one. An element missing
	 * either attribute makes setProperty throw NullPointerException, since Properties rejects null
	 * keys and values.
	 */
	static private Properties selectProperties(String nodePath) {
		Properties properties = new Properties();
		List nodeList = document.selectNodes(nodePath);
		Iterator iterator = nodeList.iterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			properties.setProperty(element.attributeValue(strings[2]), element
					.attributeValue(strings[1]));
		}
		return properties;
	}

	/**
	 * Writes the in-memory document back to the config file; nothing is released.
	 */
	static public void close() {
		saveToFile(configFileName);		
	}

	/**
	 * Starts from the stored pairs if a node exists at strings[6], then fills defaults: strings[5]
	 * gets strings[8], and strings[10], strings[4] and strings[9] get an empty string. A stored
	 * strings[9] value goes through Helper.decode and is rebuilt as text in charset strings[7],
	 * the reverse of setReplicationSettings; if that throws, the stored value is returned
	 * unchanged.
	 */
	static public Properties getReplicationSettings() {
		Properties properties = new Properties();
		String nodePath = strings[6];

		Element node = (Element) document.selectSingleNode(nodePath);
		if (node != null) {
			properties = selectProperties(nodePath);
		}
		if(properties.getProperty(strings[5])==null) {
			properties.setProperty(strings[5],strings[8]);
		}
		
		if(properties.getProperty(strings[10])==null) {
			properties.setProperty(strings[10],"");
		}	
		if(properties.getProperty(strings[4])==null) {
			properties.setProperty(strings[4],"");
		}	
		if(properties.getProperty(strings[9])==null) {
			properties.setProperty(strings[9],"");
		}
		else
		{
			try
			{
				String value = new String(Helper.decode(properties.getProperty(strings[9])),strings[7]);
				properties.setProperty(strings[9],value);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * Replaces the replication element wholesale: the old one is removed and a new strings[22]
	 * element is added under the same parent, or under the strings[21] node when none existed. Its
	 * strings[14] schedule child is detached and moved across so the schedule survives, then each
	 * property becomes a strings[20] element with strings[2] and strings[1] attributes. The file
	 * is saved at once.
	 */
	public static void setReplicationSettings(Properties properties) {		
		String nodePath = strings[15];

		Element node = (Element) document.selectSingleNode(nodePath);

		Element element;
		if (node != null) {
			element = node.getParent();
			element.remove(node);
		} else
			element = (Element) document.selectSingleNode(strings[21]);

		Element replicationElement = element.addElement(strings[22]);
		if (node != null && node.element(strings[14]) != null)
			replicationElement.add(node.element(strings[14]).detach());

		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = properties.getProperty(key);
			try
			{
				// Only the strings[9] value is stored encoded: its bytes in charset strings[7] go
				// through Helper.encode, and if that throws the plain value is written instead.
				if(key.equals(strings[9]))
				{
					value = Helper.encode(value.getBytes(strings[7]));			
				}
			}
			catch(Exception e)
			{
				value = properties.getProperty(key);
			}
			replicationElement.addElement(strings[20]).addAttribute(strings[2], key)
					.addAttribute(strings[1], value);
		}

		saveToFile(configFileName);
	}

	
	/**
	 * With no node at strings[18], returns a Schedule of strings[17] and strings[19] with an empty
	 * timestamp. Otherwise it reads the frequency and timestamp attributes, turning a missing
	 * timestamp into an empty string but passing a missing frequency on as null.
	 */
	static public Schedule getReplicationSchedule() {
		String nodePath = strings[18];

		Element scheduleElement = (Element) document.selectSingleNode(nodePath);
		if (scheduleElement == null)
			return new Schedule(strings[17], strings[19], "");

		String frequency = scheduleElement.attributeValue(strings[11]);
		String timestamp = scheduleElement.attributeValue(strings[16]);
		if (timestamp == null)
			timestamp = "";

		return new Schedule(strings[17], frequency, timestamp);
	}
	
	/**
	 * If a node exists at strings[12], its attributes are overwritten in place and saved.
	 * Otherwise a new strings[14] element is added under the replication element at strings[15],
	 * which is first created under the strings[21] node when absent.
	 */
	static public void setReplicateSchedule(Schedule schedule)
	{		
		String nodePath = strings[12];

		Element node = (Element) document.selectSingleNode(nodePath);

		if (node != null) 
		{
			// addAttribute returns the element it was called on, so scheduleElement is node
			// itself.
			Element scheduleElement = node.addAttribute(strings[13], strings[17]);
			scheduleElement.addAttribute(strings[11], schedule.getFrequency());
			scheduleElement.addAttribute(strings[16], schedule.getTimestamp());
			saveToFile(configFileName);
			return;
		}

		node = (Element) document.selectSingleNode(strings[15]);
		if (node == null)
			node = ((Element) document.selectSingleNode(strings[21])).addElement(strings[22]);
		Element scheduleElement = node.addElement(strings[14]);
		scheduleElement.addAttribute(strings[13], strings[17]);
		scheduleElement.addAttribute(strings[11], schedule.getFrequency());
		scheduleElement.addAttribute(strings[16], schedule.getTimestamp());
		saveToFile(configFileName); 
	}
	
	/**
	 * Loads the file once with the reload flag set and does nothing else.
	 */
	public static void main(String[] args) {		
		try {
			ReplicationFile.load(true);			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	/**
	 * Filled once by the static block below; indexes 0 to 22 hold the lookup values used by the
	 * methods above.
	 */
	private static final String[] strings;
	static {
		final String[] ss = new String[23];
		String s = "";
		int i = -1;

		// Each pass transforms the pending string s and routes the result by j, the previous
		// pass's index: the first pass (j = -1) fills ss[0], pass j fills ss[j + 1] up to ss[22],
		// j = 22 sets configFileName, and j = 23 builds the logger and leaves the loop.
		while (true) {
			final int j = i;
			final char[] cs = s.toCharArray();
			final int l = cs.length;

			for (int i1 = 0; l > i1; i1++) {
				final char c = cs[i1];
				final int i2;
				// Each character is XORed with a key picked by its position modulo 5: positions 0,
				// 5, 10 use 38, positions 1, 6, 11 use 75, and so on. Applying the same XOR again
				// restores the input.
				switch (i1 % 5) {
				case 0:
					i2 = 38;
					break;
				case 1:
					i2 = 75;
					break;
				case 2:
					i2 = 65;
					break;
				case 3:
					i2 = 113;
					break;
				default:
					i2 = 39;
				}
				cs[i1] = (char) (i2 ^ c);
			}

			final String string = new String(cs).intern();

			switch (j) {
			case 0:
				ss[1] = string;
				i = 1;
				s = "";
				continue;
			case 1:
				ss[2] = string;
				i = 2;
				s = "";
				continue;
			case 2:
				ss[3] = string;
				i = 3;
				s = "";
				continue;
			case 3:
				ss[4] = string;
				i = 4;
				s = "";
				continue;
			case 4:
				ss[5] = string;
				i = 5;
				s = "";
				continue;
			case 5:
				ss[6] = string;
				i = 6;
				s = "";
				continue;
			case 6:
				ss[7] = string;
				i = 7;
				s = "";
				continue;
			case 7:
				ss[8] = string;
				i = 8;
				s = "";
				continue;
			case 8:
				ss[9] = string;
				i = 9;
				s = "";
				continue;
			case 9:
				ss[10] = string;
				i = 10;
				s = "";
				continue;
			case 10:
				ss[11] = string;
				i = 11;
				s = "";
				continue;
			case 11:
				ss[12] = string;
				i = 12;
				s = "";
				continue;
			case 12:
				ss[13] = string;
				i = 13;
				s = "";
				continue;
			case 13:
				ss[14] = string;
				i = 14;
				s = "";
				continue;
			case 14:
				ss[15] = string;
				i = 15;
				s = "";
				continue;
			case 15:
				ss[16] = string;
				i = 16;
				s = "";
				continue;
			case 16:
				ss[17] = string;
				i = 17;
				s = "";
				continue;
			case 17:
				ss[18] = string;
				i = 18;
				s = "";
				continue;
			case 18:
				ss[19] = string;
				i = 19;
				s = "";
				continue;
			case 19:
				ss[20] = string;
				i = 20;
				s = "";
				continue;
			case 20:
				ss[21] = string;
				i = 21;
				s = "";
				continue;
			case 21:
				ss[22] = string;
				i = 22;
				s = "";
				continue;
			case 22:
				ReplicationFile.configFileName = string;
				i = 23;
				s = "";
				continue;
			case 23:
				ReplicationFile.logger = LogManager.getLogger(string);
				ReplicationFile.reloadRequested = false;
				break;
			default:
				ss[0] = string;
				i = 0;
				s = "";
				continue;
			}
			break;
		}
		// Assigned only after the loop, so strings refers to the completed array.
		strings = ss;
	}

}
