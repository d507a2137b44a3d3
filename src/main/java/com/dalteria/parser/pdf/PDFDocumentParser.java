/*
 * Reads a PDF from a URL with PDFBox, taking all page text and the document information fields.
 * The document and the stream are released before the constructor returns.
 */
package com.dalteria.parser.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.text.PDFTextStripper;

import com.dalteria.parser.AbstractDocumentParser;

/**
 * Parses a PDF document with PDFBox.
 */
public class PDFDocumentParser extends AbstractDocumentParser {

	public PDFDocumentParser(URL fileUrl, String charset, Properties headers) throws IOException {
		InputStream in = fileUrl.openStream();
		PDDocument document = PDDocument.load(in);
		try {
			content = new PDFTextStripper().getText(document).trim();
			PDDocumentInformation info = document.getDocumentInformation();
			title = valueOf(info.getTitle());
			keywords = valueOf(info.getKeywords());
			subject = valueOf(info.getSubject());
			author = valueOf(info.getAuthor());
			// The subject also serves as the description, because the PDF information dictionary
			// has no description field.
			description = subject;
		} finally {
			// The document is closed before the stream it was loaded from.
			document.close();
			in.close();
		}
	}
}
