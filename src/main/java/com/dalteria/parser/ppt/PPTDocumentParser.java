/*
 * Reads a PowerPoint 97-2003 file from a URL with POI, taking the slide text and the summary
 * properties. The stream is closed however parsing ends.
 */
package com.dalteria.parser.ppt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hslf.extractor.PowerPointExtractor;

import com.dalteria.parser.AbstractDocumentParser;

/**
 * Parses a PowerPoint (97-2003) document with POI's HSLF.
 */
public class PPTDocumentParser extends AbstractDocumentParser {

	public PPTDocumentParser(URL fileUrl, String charset, Properties headers) throws IOException {
		InputStream in = fileUrl.openStream();
		try {
			PowerPointExtractor extractor = new PowerPointExtractor(in);
			content = extractor.getText().trim();
			SummaryInformation info = extractor.getSummaryInformation();
			// A file without a summary stream gives null here, and the metadata fields then stay
			// empty.
			if (info != null) {
				title = valueOf(info.getTitle());
				keywords = valueOf(info.getKeywords());
				subject = valueOf(info.getSubject());
				author = valueOf(info.getAuthor());
				// The comments property stands in for the description.
				description = valueOf(info.getComments());
			}
			extractor.close();
		} finally {
			in.close();
		}
	}
}
