/*
 * Builds a log4j configuration in code and applies it, unless logging is switched off for
 * read-only use. initialize records the read-only choice, passes it on to SBLogger.disabled, and
 * in writable mode makes the log directory and configures log4j from getProperties. getProperties
 * reads CollectionManager.mode and the static fields logDirectory, propFile, level and readonly,
 * so those must be set before initialize runs. Every key and value comes from a table of strings
 * decoded once when the class loads.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogManager {
	
	public static String logDirectory;

	public static String propFile;

	public static String level="";

	public static boolean readonly=false;
	public static boolean readonlyFlag;

	/**
	 * In read-only mode log4j is never configured here, so no log directory is made.
	 */
	public static void initialize(boolean readOnly) {

		readonly=readOnly;
		SBLogger.disabled=readonly;
		if(!readonly){
			// new File throws NullPointerException if logDirectory was never set.
			File directory = new File(logDirectory);
			boolean exists = directory.exists();
			if(CollectionManager.mode == 0 && !exists){
				// mkdir creates only the last directory in the path, not missing parents, and its
				// result is not checked.
				directory.mkdir();
			}
			PropertyConfigurator.configure(getProperties());
		}

	}

	public static void shutdown() {
		// Shuts down the repository that holds the root logger, which initialize configured.
		Logger.getRootLogger().getLoggerRepository().shutdown();
	}

	public static SBLogger getLogger(String name) {
		// Makes a new SBLogger on each call and does not cache it.
		return new SBLogger(name);
	}


	public static Properties getProperties() {

		int mode = CollectionManager.mode;
		Properties props = new Properties();
		// This runs in every mode, so propFile must be non-null even when mode is not 0.
		File log4j = new File(propFile);
		boolean loaded = true;
		if (mode == 0) {
			if (log4j.exists()) {
				try {
					props.load(new FileInputStream(log4j));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// loaded is false both when the file is missing and when it exists but holds no
			// entries.
			loaded = props.size() != 0;
			if (!loaded) {
				props = new Properties();
			}
			// These keys are set after the load, so they replace any value for the same key that
			// came from the file.
			props.setProperty(encodedStrings[3], level+encodedStrings[19]);
			props.setProperty(encodedStrings[27], encodedStrings[21]);
			props.setProperty(encodedStrings[0], logDirectory + File.separator + encodedStrings[28]);
			props.setProperty(encodedStrings[41], encodedStrings[10]);
			props.setProperty(encodedStrings[12], encodedStrings[25]);
			props.setProperty(encodedStrings[38], encodedStrings[37]);
			props.setProperty(encodedStrings[7], level+encodedStrings[40]);
			props.setProperty(encodedStrings[1], encodedStrings[23]);
		}

		// the read-only branches only apply when the mode flag is clear
		boolean readonlyMode = mode == 0 && readonly;

		// When mode is not 0, readonlyMode is false, so the writable entries are set even though
		// nothing was read from a file.
		if (readonlyMode) {
			props.setProperty(encodedStrings[15], encodedStrings[31]);
		} 

		else {

			props.setProperty(encodedStrings[15], encodedStrings[21]);
			props.setProperty(encodedStrings[22], logDirectory + File.separator + encodedStrings[5]);
			props.setProperty(encodedStrings[24], encodedStrings[10]);
		}

		props.setProperty(encodedStrings[13], encodedStrings[25]);
		props.setProperty(encodedStrings[8], encodedStrings[37]);
		if (mode == 0) {
			// With no file, loaded is false and the entry at the else line is used instead.
			if (loaded) {
				props.setProperty(encodedStrings[2], level+encodedStrings[17]);
			} else {
				props.setProperty(encodedStrings[2], level+encodedStrings[34]);
			}
		}

		props.setProperty(encodedStrings[4], encodedStrings[23]);
		if (readonlyMode) {
			props.setProperty(encodedStrings[35], encodedStrings[31]);
		} else {
			if (mode == 0) {
				props.setProperty(encodedStrings[35], encodedStrings[21]);
				props.setProperty(encodedStrings[11], logDirectory + File.separator + encodedStrings[33]);
			}
			props.setProperty(encodedStrings[32], encodedStrings[10]);
		}

		props.setProperty(encodedStrings[9], encodedStrings[25]);
		props.setProperty(encodedStrings[18], encodedStrings[37]);
		props.setProperty(encodedStrings[30], level+encodedStrings[43]);
		props.setProperty(encodedStrings[6], encodedStrings[23]);
		if (readonlyMode) {
			props.setProperty(encodedStrings[26], encodedStrings[31]);
		} else {
			if (mode == 0) {
				props.setProperty(encodedStrings[26], encodedStrings[21]);
				props.setProperty(encodedStrings[39], logDirectory + File.separator + encodedStrings[29]);
			}
			props.setProperty(encodedStrings[16], encodedStrings[10]);
		}

		props.setProperty(encodedStrings[20], encodedStrings[14]);
		props.setProperty(encodedStrings[36], encodedStrings[42]);
		return props;

	
	}
		


	/**
	 * Indexed by fixed positions in getProperties, so each index must stay matched to its entry.
	 */
	private static final String[] encodedStrings;
	static {
		String[] decodedStrings = new String[44];
		String[] sources = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		// each entry is XOR-decoded with a repeating five-value key
		for (int index = 0; index < sources.length; ++index) {
			char[] charArray = sources[index].toCharArray();
			for (int length = charArray.length, i = 0; i < length; ++i) {
				// The key value is picked by position, for example the character at index 7 gives
				// 7 % 5 = 2 and uses the third key value.
				switch (i % 5) {
				case 0: {
					charArray[i] ^= 0x3D;
					continue;
				}
				case 1: {
					charArray[i] ^= 0x12;
					continue;
				}
				case 2: {
					charArray[i] ^= 0x6E;
					continue;
				}
				case 3: {
					charArray[i] ^= 0x42;
					continue;
				}
				default: {
					charArray[i] ^= 0x4C;
					continue;
				}
				}
			}
			decodedStrings[index] = new String(charArray).intern();
		}
		encodedStrings = decodedStrings;
		// Static initializers run in source order, so these lines run after the field initializers
		// and leave level empty and readonly false.
		level = "";
		readonly = false;
	}

	
}
