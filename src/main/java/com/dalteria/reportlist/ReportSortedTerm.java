/*
 * Adds a position number to ReportTerm, which sortQueryValues sets to each term's 1-based rank
 * after its first sort; skipFlag is static state read throughout ReportUtil.
 */
package com.dalteria.reportlist;

import com.dalteria.report.ReportTerm;

public class ReportSortedTerm extends ReportTerm {
	private static final long serialVersionUID = 1L;
	private int number;
	public static boolean skipFlag;

    public ReportSortedTerm(String term, int count, int number) {
        super(term, count);
        setNumber(number);
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
