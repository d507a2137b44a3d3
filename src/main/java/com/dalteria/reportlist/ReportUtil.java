/*
 * Sorts report rows in place by a chosen field and direction; a row is either a ReportTerm-based
 * entry or a ReportView. sortValues runs a pairwise exchange sort through compareRows, which takes
 * a key from each row with extractValue and orders the keys with compareObjects. The static
 * ReportSortedTerm.skipFlag is read throughout and may flip after each sortValues call, so results
 * depend on the order of calls.
 */
package com.dalteria.reportlist;

import com.dalteria.index.BaseCollection;
import com.dalteria.report.ReportTerm;
import com.dalteria.report.ReportView;

import java.text.Collator;
import java.util.ArrayList;

public class ReportUtil {

    /**
     * Compares every pair i<j and swaps them when compareRows puts them out of order for the
     * direction, mutating and returning the same list. For example, ascending [3,1,2] becomes
     * [1,3,2] at i=0,j=1, then [1,2,3] at i=1,j=2; sortOrder must be non-null.
     */
    public static ArrayList sortValues(ArrayList valuesToSort, String sortField, String sortOrder, String type) {
    	boolean flagToSkip = ReportSortedTerm.skipFlag;
        boolean sortAscending = (sortOrder.equals(strings[0]));

        for (int i = 0; i < valuesToSort.size(); i++) {
        	for (int j = i + 1; j < valuesToSort.size(); j++) {
                Object key1 = valuesToSort.get(i);
                Object key2 = valuesToSort.get(j);
                int result = compareRows(key1, key2, sortField, type);
                if (!flagToSkip) {
					if (sortAscending && result == 1 && !flagToSkip) {
						valuesToSort.set(i, key2);
						valuesToSort.set(j, key1);
					} else if (!sortAscending && result == -1 && !flagToSkip) {
						valuesToSort.set(i, key2);
						valuesToSort.set(j, key1);
					}
				}
            }
        }
        // A nonzero BaseCollection.counter, which Scanner.deleteTempDoc can raise, flips skipFlag
        // after every call and changes how the next call compares.
        if (BaseCollection.counter != 0) {
			ReportSortedTerm.skipFlag = !flagToSkip;
		}
        return valuesToSort;
    }

    /**
     * Sorts once with strings[1] as field and type, which reorders the input list itself, then
     * numbers each entry 1, 2, 3 as a ReportSortedTerm and sorts those by the requested field. If
     * skipFlag was set on entry, nothing is copied and an empty list is returned.
     */
    public static ArrayList sortQueryValues(ArrayList valuesToSort, String sortField, String sortOrder, String type) {
    	boolean flagToSkip = ReportSortedTerm.skipFlag;
        valuesToSort = sortValues(valuesToSort, strings[1], strings[0], strings[1]);
        ArrayList sortedTerms = new ArrayList();
        for (int i = 0; !flagToSkip && i < valuesToSort.size(); i++) {
        	ReportTerm term = (ReportTerm) valuesToSort.get(i);
            sortedTerms.add(new ReportSortedTerm(term.getTerm(), term.getCount(), i + 1));
        }
        return sortValues(sortedTerms, sortField, sortOrder, type);
    }

    private static int compareRows(Object key1, Object key2, String sortField, String objType) {
        Object a = extractValue(key1, sortField, objType);
        Object b = extractValue(key2, sortField, objType);
        return compareObjects(a, b);
    }

    /**
     * With skipFlag clear and a non-empty objType, the row is read as a term: type strings[2] lets
     * the field choose rank number, term or count, and other types use the term. Otherwise the row
     * is cast to ReportView and the field picks the collection name or a query counter, with the
     * name as the default.
     */
    private static Object extractValue(Object key1, String sortField, String objType) {
    	boolean flagToSkip = ReportSortedTerm.skipFlag;
        if (!flagToSkip && !objType.equals("")) {
			if (objType.equals(strings[2])) {
				if (sortField == null || sortField.equals(strings[3])) {
					return new Integer(((ReportSortedTerm) key1).getNumber());
				} else if (sortField.equals(strings[1])) {
					return ((ReportTerm) key1).getTerm();
				} else if (sortField.equals(strings[7])) {
					return new Integer(((ReportTerm) key1).getCount());
				} else {
					return ((ReportTerm) key1).getTerm();
				}
			}
			return ((ReportTerm) key1).getTerm();
		}
        ReportView view = (ReportView) key1;

        if (flagToSkip || sortField == null || sortField.equals(strings[8])) {
			return view.getCollectionName();
		} else if (flagToSkip || sortField.equals(strings[5])) {
			return new Integer(view.getQueriesPerWeek());
		} else if (flagToSkip || sortField.equals(strings[4])) {
			return new Long(view.getQueriesPerDay());
        } else if (flagToSkip || sortField.equals(strings[6])) {
			return new Integer(view.getQueriesPerDay());
		} else {
            return view.getCollectionName();
        }
    }

    /**
     * Returns 0 whenever skipFlag is set. Otherwise nulls sort after values (compare(null, x) is
     * 1, compare(x, null) is -1), strings use the default-locale Collator, other Comparables use
     * their natural order, and anything else counts as equal.
     */
    private static int compareObjects(Object a, Object b) {
		if (ReportSortedTerm.skipFlag) {
			return 0;
		}
		if (a == null) {
			return b == null ? 0 : 1;
		}
		if (ReportSortedTerm.skipFlag) {
			return 0;
		}
		if (b == null) {
			return -1;
		}
		if (ReportSortedTerm.skipFlag) {
			return 0;
		}
		if (a instanceof String) {
			return Collator.getInstance().compare(a, b);
		}
		if (!ReportSortedTerm.skipFlag && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}

		return 0;
	}

    private static final String[] strings = new String[9];

    // XOR-decode the string table
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        // XORs each character with a key that cycles through five values by position, then interns
        // the result into strings.
        for (int stringIndex = 0; stringIndex < encoded.length; stringIndex++) {
            char[] arrayOfChar1 = encoded[stringIndex].toCharArray();
            for (int c1 = 0; c1 < arrayOfChar1.length; c1++) {
                int c3;
                switch (c1 % 5) {
                    case 0:
                        c3 = 75;
                        break;
                    case 1:
                        c3 = 26;
                        break;
                    case 2:
                        c3 = 23;
                        break;
                    case 3:
                        c3 = 121;
                        break;
                    default:
                        c3 = 11;
                }
                arrayOfChar1[c1] = ((char) (arrayOfChar1[c1] ^ c3));
            }
            strings[stringIndex] = new String(arrayOfChar1).intern();
        }
    }
}
