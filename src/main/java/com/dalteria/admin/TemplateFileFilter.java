package com.dalteria.admin;

import java.io.File;
import java.io.FilenameFilter;

/**
 * TemplateFileFilter is used by the Template servlet to populate list of template files
 * It implements the FilenameFilter and accepts the files with the template extension
 *
 */
class TemplateFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}

	private static final String extension;
	// Decodes the obfuscated extension string
	static {
		char[] chars = "".toCharArray();
		int[] key = {88, 104, 102, 48, 90};
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		extension = new String(chars).intern();
	}
}
