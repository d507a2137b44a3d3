/*
 * Reads word lists as plain text, one entry per line, and its main turns each file that STWFilter
 * accepts in one directory into an XML file with one element per word. The getWordtable overloads
 * all end in the File version, which returns an empty array for null input or any read error. The
 * charsets, directory, suffix and element names come from the strings table filled by the static
 * initializer, which also installs STWFilter.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class WordListConverter {

	public static FilenameFilter STWFilter;
	
	/**
	 * Returns an empty array when either argument is null; otherwise resolves stopwordFile
	 * relative to basePath.
	 */
	public static String[] getWordtable(String basePath, String stopwordFile) {
		if (basePath == null)
			return new String[0];
		if (stopwordFile != null) {
			File file = new File(basePath, stopwordFile);
			return getWordtable(file);
		}
		return new String[0];
	}

	public static String[] getWordtable(String filePath) {
		if (filePath == null)
			return new String[0];
		File file = new File(filePath);
		return getWordtable(file);
	}

	/**
	 * Lines are read in charset strings[0] with line endings stripped and blank lines kept as
	 * empty strings. An IOException, including one for a missing file, discards any lines already
	 * read and yields an empty array.
	 */
	public static String[] getWordtable(File file) {
		List list = new ArrayList();
		try {
			if (file == null)
				return new String[0];
			LineNumberReader reader = new LineNumberReader(
					new InputStreamReader(new FileInputStream(file), strings[0]));
			String line = null;
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
			reader.close();
		} catch (IOException ie) {
			list =new ArrayList();
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
	
	/**
	 * Does nothing when the strings[2] path is not a directory, and skips the loop when list
	 * returns null on an I/O error. Each word becomes the text of a strings[5] element under a
	 * strings[3] root, and the output name gets suffix strings[4].
	 */
	public static void main(String[] args) {
		
		String path = strings[2];
		try {
			File filePath = new File(path);
			if (filePath.isDirectory() ) {
				String files[] = filePath.list(STWFilter);
				if( files != null ) {
					for (int i=0; i<files.length;i++){
						System.out.println(files[i]);
						String inputFile = path + File.separator + files[i];	
						String fileName = files[i];
						int pos = fileName.indexOf("");
						fileName = fileName.substring(0,pos);
						String outputFile = path + File.separator + fileName + strings[4];	
						FileInputStream fis = new FileInputStream(inputFile);
						InputStreamReader isr = new InputStreamReader(fis);
						String encode = isr.getEncoding();
						
						String[] words = getWordtable(inputFile);
						Document doc = DocumentHelper.createDocument();
						Element root = doc.addElement(strings[3]);
						for (String word : words) {
							String wordUTF8 = new String(word.getBytes(strings[1]), strings[1]);
							Element element = root.addElement(strings[5]);
							element.addText(wordUTF8);
						}
						writeXml(outputFile,doc);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The writer's charset and the declared XML encoding both use strings[1], so the header
	 * matches the bytes on disk. An IOException is printed and may leave a partly written file.
	 */
	private static void writeXml(String fileName, Document doc) {
		try{
			java.io.Writer fileWriter = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileName), strings[1]);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(strings[1]);
			XMLWriter writer = new XMLWriter(fileWriter, format);
			writer.write(doc);	
			writer.flush();
			writer.close();
		}
		catch(IOException ie ) {
			ie.printStackTrace();
		}
	}
	private static final String[] strings;
	static {
		final String[] ss = new String[6];
		String s = "";
		int i = -1;

		// Each pass XORs the characters of s with keys 36, 115, 102, 3 and 117, cycling by
		// position. The first pass fills ss[0], passes j = 0 to 3 fill ss[1] to ss[4], and j = 4
		// fills ss[5], installs STWFilter and leaves the loop.
		while (true) {
			final int j = i;
			final char[] cs = s.toCharArray();
			final int l = cs.length;

			for (int i1 = 0; l > i1; i1++) {
				final char c = cs[i1];
				final int i2;
				switch (i1 % 5) {
				case 0:
					i2 = 36;
					break;
				case 1:
					i2 = 115;
					break;
				case 2:
					i2 = 102;
					break;
				case 3:
					i2 = 3;
					break;
				default:
					i2 = 117;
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
				WordListConverter.STWFilter = new StwFileFilter();
				break;
			default:
				ss[0] = string;
				i = 0;
				s = "";
				continue;
			}
			break;
		}
		strings = ss;
	}

}
