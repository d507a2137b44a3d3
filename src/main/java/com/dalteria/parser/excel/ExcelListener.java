/*
 * Receives the records of an old-format Excel workbook one at a time from POI's event reader. It
 * gathers their text into one space-separated string: sheet names, shared-string labels, inline
 * labels and numbers.
 */
package com.dalteria.parser.excel;

import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;

/**
 * Collects the text of the cells and labels of a workbook from its HSSF records.
 */
public class ExcelListener implements HSSFListener {

	private SSTRecord strings;
	private final StringBuilder text = new StringBuilder();

	public void processRecord(Record record) {
		switch (record.getSid()) {
		case BoundSheetRecord.sid:
			append(((BoundSheetRecord) record).getSheetname());
			break;
		case SSTRecord.sid:
			// The shared string table must arrive before any LabelSSTRecord, because a
			// LabelSSTRecord holds only an index into that table.
			strings = (SSTRecord) record;
			break;
		case LabelSSTRecord.sid:
			append(strings.getString(((LabelSSTRecord) record).getSSTIndex()).getString());
			break;
		case LabelRecord.sid:
			append(((LabelRecord) record).getValue());
			break;
		case NumberRecord.sid:
			double value = ((NumberRecord) record).getValue();
			// Whole numbers lose their fraction, so 3.0 becomes "3" while 2.5 stays "2.5".
			append(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
			break;
		default:
			break;
		}
	}

	private void append(String s) {
		text.append(s).append(' ');
	}

	public String getText() {
		// trim drops the space that append leaves after the last item.
		return text.toString().trim();
	}
}
