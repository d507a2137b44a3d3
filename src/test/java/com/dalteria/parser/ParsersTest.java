/*
 * Builds small documents of each format in a temporary folder with that format's own library, then
 * runs the matching parser and compares the text, title and meta data it extracts. HTML parsers
 * take a string, file parsers a file URL, and AutoParser picks a parser by detecting the type.
 * Several tests pin down failures instead: constructors or parseContent that throw, and results
 * that come back empty.
 */
package com.dalteria.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalteria.parser.aperture.ApertureAutoParser;
import com.dalteria.parser.excel.ExcelDocumentParser;
import com.dalteria.parser.excel.ExcelListener;
import com.dalteria.parser.html.HTMLDocumentParser;
import com.dalteria.parser.html.HTMLDocumentParser2;
import com.dalteria.parser.pdf.PDFDocumentParser;
import com.dalteria.parser.ppt.PPTDocumentParser;
import com.dalteria.parser.rtf.RTFDocumentParser;
import com.dalteria.parser.text.TextDocumentProcessor;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.parser.word.WordDocumentParser;

public class ParsersTest {

	/**
	 * One page holds everything the HTML tests read: a title, a meta tag naming ISO-8859-1,
	 * keywords, robots values, a canonical link and one paragraph of body text.
	 */
	private static final String PAGE = "<html><head><title>The page</title>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"
			+ "<meta name=\"keywords\" content=\"alpha, beta\"><meta name=\"robots\" content=\"noindex, follow\">"
			+ "<link rel=\"canonical\" href=\"http://localhost/page\"></head><body><p>Body text</p></body></html>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into a new file of the temporary folder and returns its file URL,
	 * the form the file parsers read.
	 */
	private URL write(String name, String text) throws IOException {
		File f = folder.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.toURI().toURL();
	}

	/**
	 * One sheet named sheet with a row holding the string alpha and the number 42, written as a
	 * binary xls file.
	 */
	private URL workbook() throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet("sheet").createRow(0);
		row.createCell(0).setCellValue("alpha");
		row.createCell(1).setCellValue(42);
		File f = folder.newFile("book.xls");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f.toURI().toURL();
	}

	@Test
	public void htmlPagesGiveTheirTextAndMetaTags() throws Exception {
		// This form also takes the page URL; the canonical link is compared against the same
		// address.
		HTMLDocumentParser2 parser = new HTMLDocumentParser2(PAGE, "UTF-8", "http://localhost/page");
		assertEquals("Body text", parser.parseContent());
		assertEquals("The page", parser.parseTitle());
		assertEquals("alpha, beta", parser.parseKeywords());
		assertEquals("http://localhost/page", parser.parseCanonicalTags());
		// Compared through toString, so only the printed form is fixed, not how the values are
		// split.
		assertEquals("[noindex, follow]", parser.parseRobotMetaTags().toString());
		// parseCharset must report the charset named by the page's own meta tag.
		assertEquals("ISO-8859-1", new HTMLDocumentParser2(PAGE, "").parseCharset());
	}

	@Test(expected = ExceptionInInitializerError.class)
	public void theFallbackHtmlParserStopsOnItsCallbacksHiddenSystemProperty() throws Exception {
		// Constructing this parser must fail during class initialization.
		new HTMLDocumentParser(PAGE, "", "http://localhost/page");
	}

	@Test
	public void pdfAndPowerPointDocumentsGiveTheirTextAndTitle() throws Exception {
		File pdf = folder.newFile("doc.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
				out.beginText();
				out.setFont(PDType1Font.HELVETICA, 12);
				// Text placed near the top of a letter-size page, the only content extraction can
				// find.
				out.newLineAtOffset(50, 700);
				out.showText("Portable text");
				out.endText();
			}
			// The title goes into the document information dictionary, where parseTitle must find
			// it.
			doc.getDocumentInformation().setTitle("PDF title");
			doc.save(pdf);
		}
		PDFDocumentParser pdfParser = new PDFDocumentParser(pdf.toURI().toURL(), "UTF-8", new Properties());
		assertEquals("Portable text", pdfParser.parseContent());
		assertEquals("PDF title", pdfParser.parseTitle());

		File ppt = folder.newFile("slides.ppt");
		try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream out = new FileOutputStream(ppt)) {
			HSLFSlide slide = show.createSlide();
			slide.addTitle().setText("Slide title");
			show.write(out);
		}
		// contains rather than equals, as the slide text may carry more than the title.
		assertTrue(new PPTDocumentParser(ppt.toURI().toURL(), "UTF-8", new Properties()).parseContent()
				.contains("Slide title"));
	}

	@Test
	public void rtfDocumentsAreReadFromTheUrlTheyAreGiven() throws Exception {
		RTFEditorKit kit = new RTFEditorKit();
		DefaultStyledDocument doc = new DefaultStyledDocument();
		doc.insertString(0, "Rich text", null);
		File rtf = folder.newFile("doc.rtf");
		try (OutputStream out = new FileOutputStream(rtf)) {
			kit.write(out, doc, 0, doc.getLength());
		}
		// trim absorbs whitespace around the text after the RTF round trip; both constructors must
		// give the same text.
		assertEquals("Rich text", new RTFDocumentParser(rtf.toURI().toURL(), "US-ASCII", new Properties())
				.parseContent().trim());
		assertEquals("Rich text", new RTFDocumentParser(rtf.toURI().toURL()).parseContent().trim());
	}

	@Test
	public void excelCellsAreCollectedFromTheirRecords() throws Exception {
		ExcelListener listener = new ExcelListener();
		HSSFRequest request = new HSSFRequest();
		// The listener sees every record, so the sheet name reaches its text as well as the cells.
		request.addListenerForAllRecords(listener);
		// The event API reads the raw Workbook stream out of the POI file system.
		try (InputStream in = new POIFSFileSystem(workbook().openStream()).createDocumentInputStream("Workbook")) {
			new HSSFEventFactory().processEvents(request, in);
		}
		assertEquals("sheet alpha 42", listener.getText());
	}

	@Test
	public void parsersStopOnTheirHiddenStreamNamesAndCharsets() throws Exception {
		try {
			new ExcelDocumentParser(workbook(), "UTF-8", new Properties());
			// Reached only if the constructor returns; it must throw NullPointerException instead.
			throw new AssertionError("the workbook stream name is hidden");
		} catch (NullPointerException expected) {
			// POI refuses to listen for an entry with an empty name
		}
		File word = folder.newFile("doc.doc");
		try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(word)) {
			// The WordDocument stream holds only 1024 zero bytes.
			fs.createDocument(new ByteArrayInputStream(new byte[1024]), "WordDocument");
			fs.writeFilesystem(out);
		}
		// the Word stream names are hidden: no text piece is found, which is an error and not an empty text
		try {
			new WordDocumentParser(word.toURI().toURL(), "UTF-8", new Properties()).parseContent();
			throw new AssertionError("the Word stream names are hidden");
		} catch (IOException expected) {
		}
		// parseTitle on the same file gives an empty title instead of throwing.
		assertEquals("", new WordDocumentParser(word.toURI().toURL()).parseTitle());
		try {
			// parseContent on a plain text file must throw IOException.
			new TextDocumentProcessor(write("plain.txt", "plain"), "UTF-8", new Properties()).parseContent();
			throw new AssertionError("the URL-encoding charset is hidden");
		} catch (IOException expected) {
		}
	}

	@Test
	public void anyFormatIsParsedByDetectionAndAMissingFileFails() throws Exception {
		URL page = write("page.html", PAGE);
		// AutoParser detects the type of the file URL and must extract the same body and title as
		// the HTML parser.
		AutoParser parser = new AutoParser(page);
		assertEquals("Body text", parser.parseContent());
		assertEquals("The page", parser.parseTitle());
		// the pattern and markers that cut the RDF/XML are hidden: the empty pattern removes it all
		assertEquals("", new ApertureAutoParser(page).parseContent());
		try {
			// The constructor opens the file, so a missing file fails before any parse call.
			new AutoParser(new File(folder.getRoot(), "missing.txt").toURI().toURL());
			throw new AssertionError("a missing file cannot be parsed");
		} catch (IOException expected) {
		}
	}
}
