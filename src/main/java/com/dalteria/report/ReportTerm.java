/*
 * Pairs a term with a mutable occurrence count, and compareTo ranks terms by count under the
 * class-wide sortMode.
 */
package com.dalteria.report;

import java.io.Serializable;

public class ReportTerm implements Comparable, Serializable {
   private static final long serialVersionUID = 1L;
    private String term;
    private int count;
    public static int sortMode;

    public ReportTerm(String term, int count) {
        this.term = term;
        this.count = count;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addCount() {
        count++;
    }

    /**
     * With sortMode 0, counts 5 vs 3 give -1 and 3 vs 5 give 1, so higher counts come first; any
     * other mode returns 1 only for a smaller count and 0 otherwise.
     */
    @Override
    public int compareTo(Object o) {
        if (sortMode == 0) { //descending
            if (count > ((ReportTerm) o).count) return -1;
            if (count == ((ReportTerm) o).count) return 0;
        }
        if (count < ((ReportTerm) o).count) return 1;
        return 0;
    }
}
