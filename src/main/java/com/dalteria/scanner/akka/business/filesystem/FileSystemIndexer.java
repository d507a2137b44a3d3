/*
 * Turns one local file of a file-system collection into an index document. parserFor picks a
 * parser by file extension. index reads the text and metadata, builds a JSON document and hands it
 * to the collection. commit refreshes the collection. Any failure is logged and reported as false
 * rather than thrown, and the parser is always closed.
 */
package com.dalteria.scanner.akka.business.filesystem;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

import com.dalteria.index.Collection;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.excel.ExcelDocumentParser;
import com.dalteria.parser.html.HTMLDocumentParser2;
import com.dalteria.parser.pdf.PDFDocumentParser;
import com.dalteria.parser.ppt.PPTDocumentParser;
import com.dalteria.parser.rtf.RTFDocumentParser;
import com.dalteria.parser.text.TextDocumentProcessor;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.parser.word.WordDocumentParser;
import com.dalteria.scanner.akka.to.filesystem.FileToIndex;
import com.dalteria.scanner.storm.FieldsEnum;

/**
 * Parses the local files of a file-system collection by their type and adds them to its index.
 */
public class FileSystemIndexer {

    private static final SBLogger logger = LogManager.getLogger(FileSystemIndexer.class.getName());
    /**
     * The charset passed to every parser, also used to decode HTML files on the first pass.
     */
    private static final String ENCODING = "UTF-8";

    private final Collection collection;

    public FileSystemIndexer(Collection collection, Hashtable settingsTable) {
        this.collection = collection;
    }

    /**
     * @return whether the file reached the index; a file without text is skipped
     */
    public Object index(FileToIndex fileToIndex) {
        File file = new File(fileToIndex.getPath());
        DocumentParser parser = null;
        try {
            URL url = file.toURI().toURL();
            parser = parserFor(file, url);
            String content = parser.parseContent();
            // A file whose parser finds no text, or only whitespace, is not added and counts as
            // not indexed.
            if (content == null || content.trim().equals("")) {
                logger.info(collection.getName() + ": nothing to index in " + file);
                return Boolean.FALSE;
            }
            String title = parser.parseTitle();
            // When the FileToIndex has a non-empty domain, that value is stored as the document's
            // URL; otherwise the local path is.
            String location = fileToIndex.getDomain().equals("") ? file.getPath() : fileToIndex.getDomain();
            // An empty or null title falls back to the file name, so report.pdf with no title
            // appears as report.pdf.
            XContentBuilder doc = XContentFactory.jsonBuilder().startObject()
                    .field(FieldsEnum.URL.toString(), location)
                    .field(FieldsEnum.COL.toString(), "" + collection.getCollectionID())
                    .field(FieldsEnum.COLNAME.toString(), collection.getName())
                    .field(FieldsEnum.TITLE.toString(), title == null || title.equals("") ? file.getName() : title)
                    .field(FieldsEnum.DESCRIPTION.toString(), parser.parseDescription())
                    .field(FieldsEnum.KEYWORDS.toString(), parser.parseKeywords())
                    .field(FieldsEnum.CONTENT.toString(), content).endObject();
            // Passes the lowercased path, so C:\Docs\A.txt and c:\docs\a.txt give the same value,
            // and the MD5 hex of the extracted text.
            collection.addDocument(doc, file.getPath().toLowerCase(), DigestUtils.md5Hex(content));
            return Boolean.TRUE;
        } catch (Exception e) {
            // Every exception ends here, including one thrown while a parser is being built.
            logger.error(collection.getName() + ": " + file + " not indexed", e);
            return Boolean.FALSE;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    private DocumentParser parserFor(File file, URL url) throws Exception {
        String name = file.getName().toLowerCase();
        // Takes the text after the last dot, lowercased. report.PDF gives pdf and archive.tar.gz
        // gives gz. A name with no dot, such as readme, gives the whole name and so falls through
        // to AutoParser.
        String type = name.substring(name.lastIndexOf('.') + 1);
        Properties headers = new Properties();
        if (type.equals("txt")) {
            return new TextDocumentProcessor(url, ENCODING, headers);
        } else if (type.equals("doc")) {
            return new WordDocumentParser(url, ENCODING, headers);
        } else if (type.equals("xls")) {
            return new ExcelDocumentParser(url, ENCODING, headers);
        } else if (type.equals("rtf")) {
            return new RTFDocumentParser(url, ENCODING, headers);
        } else if (type.equals("pdf")) {
            return new PDFDocumentParser(url, ENCODING, headers);
        } else if (type.equals("ppt")) {
            return new PPTDocumentParser(url, ENCODING, headers);
        } else if (type.equals("html") || type.equals("htm")) {
            // read in the charset the page declares, UTF-8 when it declares none
            byte[] page = FileUtils.readFileToByteArray(file);
            // The UTF-8 decoding serves only to find the declared charset. Text in a single-byte
            // charset may come out garbled here, but an ASCII meta tag survives.
            String charset = new HTMLDocumentParser2(new String(page, ENCODING), ENCODING).parseCharset();
            charset = charset.equals("") ? ENCODING : charset;
            // A declared charset the JDK does not support makes this decoding throw, and index
            // then reports the file as not indexed.
            return new HTMLDocumentParser2(new String(page, charset), charset, url.toString());
        }
        // Every other extension, such as docx or odt, is left to Tika's format detection.
        return new AutoParser(url);
    }

    /** Makes what was added visible to searches. */
    public void commit() {
        collection.refresh();
    }
}
