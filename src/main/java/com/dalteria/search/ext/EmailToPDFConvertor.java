/*
 * The constructor does all the work. It turns each non-empty header field into a "Name: value"
 * line and adds a blank line. It splits the header text, then the content, into paragraphs and
 * wraps everything into lines of at most 90 characters. It then writes the lines in 11 pt
 * Helvetica on as many A4 pages as needed and saves the PDF to the stream. The Builder gathers the
 * same arguments through setters and passes them to the constructor in build, so calling build
 * writes the PDF.
 */
package com.dalteria.search.ext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Writes an e-mail (its header fields, then its text) as a PDF document to a stream.
 */
public class EmailToPDFConvertor {

	private static final PDFont FONT = PDType1Font.HELVETICA;
	private static final float FONT_SIZE = 11;
	private static final float LEADING = 14;
	private static final float MARGIN = 50;
	private static final int LINE_LENGTH = 90;

	public EmailToPDFConvertor(HttpServletRequest request, OutputStream stream, String attachment, String sentDate,
			String sender, String receiver, String cc, String bcc, String subject, String header, String content) {
		List<String> lines = new ArrayList<String>();
		String[][] fields = { { "Date", sentDate }, { "From", sender }, { "To", receiver }, { "Cc", cc },
				{ "Bcc", bcc }, { "Subject", subject }, { "Attachment", attachment } };
		for (String[] field : fields) {
			// Null and empty values are left out, so an e-mail with no Cc gets no "Cc:" line.
			if (field[1] != null && !field[1].equals("")) {
				wrap(field[0] + ": " + field[1], lines);
			}
		}
		lines.add("");
		// Header text comes before content, and a null part is skipped. Both are split on LF or
		// CRLF, so each source line starts a new printed line.
		for (String text : new String[] { header, content }) {
			if (text != null) {
				for (String paragraph : text.split("\r?\n")) {
					wrap(paragraph, lines);
				}
			}
		}
		try {
			write(lines, stream);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so the constructor declares none.
			throw new IllegalStateException("e-mail not written as PDF", e);
		}
	}

	private static void wrap(String text, List<String> lines) {
		// Characters outside 0x20–0x7E and 0xA0–0xFF become spaces, so showText only gets
		// characters the standard Helvetica font can encode; a tab, for example, becomes one
		// space.
		String printable = text.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", " ");
		// The do-while makes an empty paragraph still add one empty line, keeping blank lines. A
		// 200-character paragraph gives lines of 90, 90 and 20.
		do {
			int end = Math.min(LINE_LENGTH, printable.length());
			lines.add(printable.substring(0, end));
			printable = printable.substring(end);
		} while (printable.length() > 0);
	}

	private static void write(List<String> lines, OutputStream stream) throws IOException {
		PDDocument document = new PDDocument();
		try {
			// A4 height 841.89 pt minus two 50 pt margins is 741.89, and dividing by the 14 pt
			// leading gives 52 lines per page.
			int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LEADING);
			// lines always holds at least the blank separator line, so at least one page is made.
			for (int first = 0; first < lines.size(); first += perPage) {
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				PDPageContentStream out = new PDPageContentStream(document, page);
				out.beginText();
				out.setFont(FONT, FONT_SIZE);
				out.setLeading(LEADING);
				// Text starts 50 pt from the left and 50 pt below the top edge; each newLine moves
				// down by the leading.
				out.newLineAtOffset(MARGIN, page.getMediaBox().getHeight() - MARGIN);
				for (String line : lines.subList(first, Math.min(first + perPage, lines.size()))) {
					out.showText(line);
					out.newLine();
				}
				out.endText();
				// Each page's content stream is closed before the next page is started and before
				// the document is saved.
				out.close();
			}
			document.save(stream);
		} finally {
			// Closes the document even when writing or saving fails.
			document.close();
		}
	}

	/**
	 * Collects the constructor arguments. Unset ones stay null, so their header line is left out,
	 * or, for header and content, that part is skipped.
	 */
	public static class Builder implements ObjectBuilder<EmailToPDFConvertor> {


		private HttpServletRequest request;
		private OutputStream stream;
		private String attachment;
		private String emailSentDate; 
		private String emailSender;
		private String emailReceiver;
		private String emailRecipientCC;
		private String emailRecipientBCC;
		private String emailSubject;

		private String emailHeader;
		private String emailContent;

		 public HttpServletRequest getRequest_() {

			return request;
		}
		public Builder setRequest_(HttpServletRequest val) {
			request=val;

			return this;
		}
		public OutputStream getStream_() {

			return stream;
		}
		public Builder setStream_(OutputStream val) {
			stream=val;

			return this;
		}

		/**
		 * A second call replaces the earlier attachment rather than adding another.
		 */
		public Builder addAttachment(String val) {
			attachment=val;

			return this;
		}

		public String getEmailSentDate() {

			return emailSentDate;
		}
		public Builder setEmailSentDate(String val) {
			emailSentDate=val;

			return this;
		}
		public String getEmailSender() {

			return emailSender;
		}
		public Builder setEmailSender(String val) {
			emailSender=val;

			return this;
		}


		public String getEmailReceiver() {

			return emailReceiver;
		}
		public Builder setEmailReceiver(String val) {
			this.emailReceiver=val;

			return this;
		}

		public String getEmailRecipientCC() {

			return emailRecipientCC;
		}
		public Builder setEmailRecipientCC(String val) {
			this.emailRecipientCC=val;

			return this;
		}

		public String getEmailRecipientBCC() {

			return emailRecipientBCC;
		}
		public Builder setEmailRecipientBCC(String val) {
			this.emailRecipientBCC=val;

			return this;
		}

		public String getEmailSubject() {

			return emailSubject;
		}
		public Builder setEmailSubject(String val) {
			this.emailSubject=val;

			return this;
		}

		public String getEmailHeader() {

			return emailHeader;
		}
		public Builder setEmailHeader(String val) {
			this.emailHeader=val;

			return this;
		}

		public String getEmailContent() {

			return emailContent;
		}
		public Builder setEmailContent(String val) {
			this.emailContent=val;

			return this;
		}



		@Override
		public EmailToPDFConvertor build() {
			// The arguments are passed in the constructor's order.
			return new EmailToPDFConvertor(request,stream,attachment,emailSentDate,emailSender,emailReceiver,emailRecipientCC,emailRecipientBCC,emailSubject,emailHeader,emailContent);
		} 

	}
}
