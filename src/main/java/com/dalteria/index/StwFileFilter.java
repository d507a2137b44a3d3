/*
 * Narrows a folder listing to stop-word list files, picked by their .stw extension.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the stop-word list files (extension .stw) that the word list converter reads.
 */
class StwFileFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		// The extension is compared in lower case, so LIST.STW passes too.
		return name.toLowerCase().endsWith(".stw");
	}
}
