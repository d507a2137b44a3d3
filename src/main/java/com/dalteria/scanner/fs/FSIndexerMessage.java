/*
 * Holds the state a file-system scan carries for each file: the file, its collection, current root
 * and domain, format properties, scanner settings, the current index table, root URL lists with
 * allow and disallow filters, charset, loggers and a codepage detector. Callers set the fields and
 * then call init, which takes its logger names, defaults and debug key from the STRINGS table
 * unmasked in the static initializer. The init steps that set defaults or build the detector run
 * only while the static counter is 0; EmailIndexerMessage.toString also reads that counter.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.Collection;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;

import cpdetector.io.ASCIIDetector;
import cpdetector.io.CodepageDetectorProxy;
import cpdetector.io.JChardetFacade;
import cpdetector.io.ParsingDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class FSIndexerMessage {

	private File file;
	private Collection collection;
	private String currentRootURL, currentDomain;

	private Hashtable formatProperties = new Hashtable();
	private Properties scannerSettings = new Properties();
	private Hashtable currentIndex = new Hashtable();

	private SBLogger iLogger = null;
	private SBLogger sLogger = null;

	private boolean debug = false;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getCurrentRootURL() {
		return currentRootURL;
	}

	public void setCurrentRootURL(String currentRootURL) {
		this.currentRootURL = currentRootURL;
	}

	public String getCurrentDomain() {
		return currentDomain;
	}

	public void setCurrentDomain(String currentDomain) {
		this.currentDomain = currentDomain;
	}

	public Hashtable getFormatProperties() {
		return formatProperties;
	}

	public void setFormatProperties(Hashtable formatProperties) {
		this.formatProperties = formatProperties;
	}

	public Properties getScannerSettings() {
		return scannerSettings;
	}

	public void setScannerSettings(Properties scannerSettings) {
		this.scannerSettings = scannerSettings;
	}

	public Hashtable getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(Hashtable currentIndex) {
		this.currentIndex = currentIndex;
	}

	public SBLogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(SBLogger iLogger) {
		this.iLogger = iLogger;
	}

	public SBLogger getsLogger() {
		return sLogger;
	}

	public void setsLogger(SBLogger sLogger) {
		this.sLogger = sLogger;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	private String charset;
	private ArrayList rootURLs;
	private ArrayList allowRootFilters;
	private ArrayList disallowRootFilters;

	private CodepageDetectorProxy detector = null;

	/**
	 * Preconditions: setAllowRootFilters and setCollection must already have been called, since
	 * allowRootFilters and collection are dereferenced here. collection.getSettings() must also
	 * return non-null.
	 */
	public void init() {
        // counter is read once, so every check in this call sees the same value even if the static
        // field changes meanwhile.
        int guard = counter;
        iLogger = LogManager.getLogger(STRINGS[0]);
        sLogger = LogManager.getLogger(STRINGS[3]);

        if (guard == 0) {
            // The default allow filter is added only to an empty list, so filters the caller
            // supplied are kept.
            if (allowRootFilters.size() == 0) {
                allowRootFilters.add(STRINGS[2]);
            }
        }

        formatProperties.keys();
        String propDebug = collection.getSettings().getProperty(STRINGS[5]);
        // A missing debug setting gets the STRINGS[4] default only when guard is 0. The value is
        // then compared against STRINGS[1].
        if (guard == 0 && propDebug == null) {
            propDebug = STRINGS[4];
        }
        boolean fsDebug = propDebug.equals(STRINGS[1]);
        if (guard == 0) {
            // Debug is only switched on here, never off, so an earlier setDebug(true) survives
            // init.
            if (fsDebug) {
                debug = true;
            }
            // Each init call with guard 0 adds three detectors to the proxy that getInstance
            // returns.
            detector = CodepageDetectorProxy.getInstance();

		    detector.add(new ParsingDetector(false));
		    detector.add(JChardetFacade.getInstance());
		    detector.add(ASCIIDetector.getInstance());
        }
	}

	/**
	 * @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * @param rootURLs the rootURLs to set
	 */
	public void setRootURLs(ArrayList rootURLs) {
		this.rootURLs = rootURLs;
	}

	/**
	 * @return the rootURLs
	 */
	public ArrayList getRootURLs() {
		return rootURLs;
	}

	/**
	 * @return the allowRootFilters
	 */
	public ArrayList getAllowRootFilters() {
		return allowRootFilters;
	}

	/**
	 * @param allowRootFilters the allowRootFilters to set
	 */
	public void setAllowRootFilters(ArrayList allowRootFilters) {
		this.allowRootFilters = allowRootFilters;
	}

	/**
	 * @return the disallowRootFilters
	 */
	public ArrayList getDisallowRootFilters() {
		return disallowRootFilters;
	}

	/**
	 * @param disallowRootFilters the disallowRootFilters to set
	 */
	public void setDisallowRootFilters(ArrayList disallowRootFilters) {
		this.disallowRootFilters = disallowRootFilters;
	}

	/**
	 * @return the detector
	 */
	public CodepageDetectorProxy getDetector() {
		return detector;
	}

	/**
	 * @param detector the detector to set
	 */
	public void setDetector(CodepageDetectorProxy detector) {
		this.detector = detector;
	}

	/**
	 * Public and static, so a single value is shared by all instances. init and
	 * EmailIndexerMessage.toString read it, and neither changes it.
	 */
	public static int counter=0;
	private static final String[] STRINGS;

	static {
		// The length of 6 must match the six assignments. i pre-increments from -1, filling
		// indexes 0 through 5.
		String encoded[] = new String[6];
		int i = -1;
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		encoded[++i] = "";
		// each entry is XOR-masked with a repeating five-value key
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// Same scheme as EmailIndexerMessage but with a different five-value key. Position
				// 3 gives 3 % 5 = 3 and key 80; position 5 wraps to key 81.
				switch (pos % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 46;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			encoded[index] = new String(chars).intern();
		}
		STRINGS = encoded;
	}
}
