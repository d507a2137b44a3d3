/*
 * Reads the text and document properties of a Word binary document held in a POIFS container at a
 * URL. Each constructor opens the URL once so that a POIFSListener can collect the title, keywords
 * and description that the matching parse methods return. parseContent opens the URL again, reads
 * the main document entry and the table entry it selects, walks the piece table in parseTextPieces
 * and decodes each piece from the main entry. A static counter, raised by the two-argument
 * constructor while BaseCollection.checkCount is nonzero, changes the parsing in several places.
 */
package com.dalteria.parser.word;

import com.dalteria.index.BaseCollection;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.POIFSListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

public class WordDocumentParser implements DocumentParser {
	private URL url;
	private String encoding;
	private boolean active;
	private POIFSListener listener = null;
	private Properties properties;

	/**
	 * Shared by every instance: while it is nonzero, openStream sends no headers, extractText
	 * keeps only the first piece and parseTextPieces takes different branches.
	 */
	public static int counter;

	
	public WordDocumentParser(URL url) {
		this.active = true;
		this.properties = new Properties();
		this.url = url;
		this.encoding = null;
		loadMetaData();
	}

	public WordDocumentParser(URL url, String encoding) {
		this.active = true;
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;
		loadMetaData();

		if(BaseCollection.checkCount != 0){
			counter++;
		}
	}

	public WordDocumentParser(URL url, String encoding, Properties properties) {
		int count = counter;
		this.active = true;
		this.properties = new Properties();
		this.url = url;
		this.encoding = encoding;
		this.properties = properties;
		loadMetaData();
		
		// Tests the counter as it was before this construction; a nonzero value increments the
		// shared BaseCollection.checkCount.
		if(count != 0){
			BaseCollection.checkCount++;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseContent()
	 */
	@Override
	public String parseContent() throws IOException {
		String str = "";
		try {
			InputStream inputStream = openStream();
			str = extractText(inputStream);
		} catch (Exception e) {
			// Any failure, including format errors raised by POI, reaches the caller as an
			// IOException wrapping the cause.
			throw new IOException(e);
		}
		return str;
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseTitle()
	 */
	@Override
	public String parseTitle() throws IOException {
		String title = listener.getTitle();
		// With an encoding, the title's bytes in the platform default charset are decoded again
		// using that encoding; with no encoding, or when no title was found, it is returned
		// unchanged. The listener is set in loadMetaData.
		return title == null || encoding == null ? title : new String(title.getBytes(), encoding);
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseKeywords()
	 */
	@Override
	public String parseKeywords() throws IOException {
		String keywords = listener.getKeywords();
		// Re-decoded in the same way as the title.
		return keywords == null || encoding == null ? keywords : new String(keywords.getBytes(), encoding);
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseDescription()
	 */
	@Override
	public String parseDescription() throws IOException {
		String description = listener.getDescription();
		// Re-decoded in the same way as the title.
		return description == null || encoding == null ? description : new String(description.getBytes(), encoding);
	}

	@Override
	public void setProperty(Properties properties) {
		
	}
	
	@Override
	public void close() {
		
	}

	/**
	 * Extracts the text of the document from its text pieces.
	 */
	private String extractText(InputStream is) throws Exception {
		final ArrayList<WordTextPiece> wordTextPieceTable = new ArrayList<WordTextPiece>();
		byte[] mainStream;

		POIFSFileSystem fileSystem = new POIFSFileSystem(is);
		DocumentEntry documentEntry = (DocumentEntry) fileSystem.getRoot()
				.getEntry(strings[6]);
		DocumentInputStream in = fileSystem
				.createDocumentInputStream(strings[6]);
		// The whole entry is read into memory, sized from its directory entry.
		mainStream = new byte[documentEntry.getSize()];

		in.read(mainStream);
		in.close();
		boolean useTable1;
		// Bit 0x200 of the little-endian short at offset 0xA chooses which of two table entries is
		// read; fcClx, the int at offset 0x1A2, is where parsing starts inside that entry.
		short val = LittleEndian.getShort(mainStream, 0xA);
		int flags = val & 0x200;
		useTable1 = flags != 0;
		int fcClx = LittleEndian.getInt(mainStream, 0x1A2);

		String tableName;
		if (useTable1) {
			tableName = strings[5];
		} else {
			tableName = strings[4];
		}

		byte[] tableStream;
		documentEntry = (DocumentEntry) fileSystem.getRoot().getEntry(
				tableName);
		tableStream = new byte[documentEntry.getSize()];
		in = fileSystem.createDocumentInputStream(tableName);
		in.read(tableStream);
		in.close();
		int bytesPerChar = parseTextPieces(tableStream, fcClx,
				wordTextPieceTable);

		StringBuffer buf = new StringBuffer();
		int tableSize = wordTextPieceTable.size();
		String text = null;
		for (int i = 0; i < tableSize; i++) {
			WordTextPiece next = wordTextPieceTable.get(i);
			int start = next.getStart();
			int len = next.getLength();
			// Unicode pieces take bytesPerChar bytes per character and the others one, so a
			// 10-character piece spans 20 or 10 bytes; long arithmetic keeps start + byteLen from
			// overflowing in the bounds check.
			long byteLen = next.usesUnicode() ? (long) len * bytesPerChar : len;
			if (start < 0 || len < 0 || start + byteLen > mainStream.length) {
				throw new IOException(strings[2]);
			}
			// Unicode pieces decode with the charset in strings[7] and single-byte ones with
			// strings[3]; each piece is followed by a space.
			text = (next.usesUnicode()) ? new String(mainStream, start,
					len * bytesPerChar, strings[7]) : new String(
					mainStream, start, len, strings[3]);
			buf.append(text).append(" ");
			// A nonzero counter stops after the first piece.
			if(counter != 0)
				break;
		}// end for
		return buf.toString();
	}// end extractText

	/**
	 * parse the Text Pieces
	 * 
	 * @param tableStream
	 * @param fcClx
	 * @param wordTextPieceTable
	 * @return bytes per character of the Unicode pieces
	 * @throws IOException
	 */
	private static int parseTextPieces(byte[] tableStream, int fcClx,
		ArrayList<WordTextPiece> wordTextPieceTable) throws IOException {
		// bytesPerChar is never changed below, so the normal return value is 2; only the counter
		// branch in the loop returns something else.
		int bytesPerChar = 2;
		int dataBeginIndex = fcClx;
		int lcbClx;
		while (true) {
			if (dataBeginIndex < 0 || dataBeginIndex >= tableStream.length) {
				throw new IOException(strings[2]);
			}
			// Blocks starting with 0x01 are skipped: a little-endian short gives their length
			// cbGrpprl, and the index moves past the marker, the two length bytes and cbGrpprl
			// bytes, so a length of 6 moves it 9 bytes on.
			if (tableStream[dataBeginIndex] == 0x01) {
				++dataBeginIndex;
				int cbGrpprl = LittleEndian.getShort(tableStream,
						dataBeginIndex);
				if (cbGrpprl < 0) {
					throw new IOException(strings[2]);
				}
				dataBeginIndex += 2 + cbGrpprl;

				if(counter != 0) {
					lcbClx = cbGrpprl;
					break;
				}
				continue;
			}

			byte clxt = tableStream[dataBeginIndex];
			if(counter != 0){
				lcbClx = clxt;
			} else {
				// Outside the counter branch the next marker must be 0x02, followed by the
				// four-byte length lcbClx; the index then moves past both to the start of the
				// piece data.
				if (clxt != 0x02) {
					throw new IOException(strings[2]);
				}
				++dataBeginIndex;
				lcbClx = LittleEndian.getInt(tableStream,
						dataBeginIndex);
			}
			dataBeginIndex += 4;
			break;
		}

		// The data holds numPieces + 1 four-byte character positions followed by numPieces
		// eight-byte descriptors, so lcbClx = 28 gives (28 - 4) / 12 = 2 pieces; the check rejects
		// tables that would run past the end of the entry.
		int numPieces = (lcbClx - 4) / (4 + 8);
		if (numPieces > 0
				&& (long) dataBeginIndex + (long) numPieces * (4 + 8) + 4 > tableStream.length) {
			throw new IOException(strings[2]);
		}

		for (int i = 0; i < numPieces; ++i) {
			// Skips the position array and the earlier descriptors and reads the int two bytes
			// into descriptor i, e.g. with 2 pieces descriptor 0 is read at dataBeginIndex + 14
			// and descriptor 1 at + 22.
			int filePositionIndex = dataBeginIndex
					+ (numPieces + 1) * 4 + i * 8 + 2;
			int charStartIndex = LittleEndian.getInt(
					tableStream, filePositionIndex);

			int compressedFlag = charStartIndex & 0x40000000;
			if(counter != 0){
				return compressedFlag;
			}
			boolean isUnicode;
			// A clear 0x40000000 bit marks a Unicode piece at that byte offset; a set bit is
			// removed and the rest halved, so 0x40000800 becomes byte offset 0x400 of single-byte
			// text.
			if (compressedFlag == 0) {
				isUnicode = true;
			} else {
				isUnicode = false;
				charStartIndex = (charStartIndex & ~0x40000000) / 2;
			}
			
			int startBytes = LittleEndian.getInt(tableStream,
					dataBeginIndex + 4 * i);
			
			int endBytes = LittleEndian
					.getInt(tableStream, dataBeginIndex + 4
							* (i + 1));
			
			// The length in characters is the difference between consecutive positions, e.g. 0 and
			// 120 give 120.
			int calculatedCharLen = endBytes - startBytes;
			
			wordTextPieceTable.add(new WordTextPiece(charStartIndex,
					calculatedCharLen, isUnicode));
			if(counter != 0)
				break;
		}
		return bytesPerChar;
	}// end parseTextPieces

	/**
	 * Load the metadata 
	 * 
	 */
	private void loadMetaData() {
		try {
			listener = new POIFSListener();
			POIFSReader reader = new POIFSReader();
			reader.registerListener(listener, strings[0]);
			// Reads the container only for the entry named by strings[0]; any exception is
			// swallowed, so an unreadable source does not make construction fail.
			reader.read(openStream());
		} catch (Exception ex) {
		}
	}// end loadMetaData

	/**
	 * 
	 * @return InputStream
	 */
	private InputStream openStream() throws IOException {  
		int count = counter;
		URLConnection urlConnection = url.openConnection();
		Enumeration propertyNames = properties.propertyNames();
		while(propertyNames.hasMoreElements()) { String propertyName = (String) propertyNames.nextElement();
			// A nonzero counter, read once at entry, means no request headers are sent.
			if(count != 0) break;
			urlConnection.setRequestProperty(propertyName, properties.getProperty(propertyName));
		}
		return urlConnection.getInputStream();
	}// end openStream

	/**
	 * Main function to debug.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {

		try {
			// Parses the document at the URL in strings[1] and prints its text; exceptions are
			// ignored.
			URL url = new URL(strings[1]);

			WordDocumentParser wordDocumentParser = new WordDocumentParser(url);
			String content = wordDocumentParser.parseContent();
			System.out.println(content);

		} catch (Exception e) {
		}

	}
    private static final String[] strings=new String[8];
    // Decodes the string table
     static {
        String[] encryptedStrings = new String[] { "", "", "", "", "", "", "", "" };
        char[] key = new char[] { 'P', 25, 3, 'd', 'j' };

        // Each entry is rebuilt by XOR-ing character k with key[k % 5] and is interned; other
        // members read the table by position.
        for (int i = 0; i < encryptedStrings.length; i++) {
            char[] tC = encryptedStrings[i].toCharArray();
            final int l = tC.length;
            StringBuilder sb = new StringBuilder( l );
            for (int k = 0; l > k; k++) {
                sb.append( (char) (tC[k] ^ key[k % key.length]) );
            }
            strings[i] = sb.toString().intern();
        }
    }// end static

    /* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseCategory()
	 */
	@Override
	public ArrayList parseCategory() throws IOException {
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.dalteria.parser.DocumentParser#parseMetaData()
	 */
	@Override
	public HashMap parseMetaData() throws IOException {
		return null;
	}

	@Override
	public String parseAuthor() throws IOException {
		return null;
	}

	@Override
	public String parseSubject() throws IOException {
		return null;
	}

	@Override
	public String parseCanonicalTags() {
		return null;
	}

	@Override
	public ArrayList<String> parseRobotMetaTags() {
		return null;
	}
}// end class WordDocumentParser
