/*
 * Decides from a URL string whether it names a downloadable resource and which category that
 * resource falls into, and checks a collection's scanner settings for credentials. A static
 * initializer XOR-decodes 104 strings into the lookup table plus five extra strings, then builds
 * the 76-entry downloadableTypes list from them. isDownloadable scans the URL for each entry in
 * list order and records the first hit in the static fileType field. getFileType reads that field,
 * maps it to a category string from the same table and stores the category back. The two methods
 * share only that one static field, so getFileType must be called after isDownloadable, and every
 * caller of the class sees the same recorded value.
 */
package com.dalteria.scanner.akka.business.http.httpx.ext;

import com.dalteria.index.Collection;

import java.util.Properties;

/**
 * Every member is static, so instances carry no state of their own.
 */
public class HTTPCollectionDecisionUtility {

	/**
	 * Lookup table of decoded strings.
	 */
	private static final String[] encodedStrings;

	/**
	 * These are the types that will be decided for the given URL.
	 */
	private final static String[] downloadableTypes;
	
	static {
	      // table receives the 104 decoded lookup strings at slots 0 to 103, and separateTypes
	      // receives five more strings that go only into downloadableTypes.
	      String[] table;
	      table = new String[104];
	      String[] separateTypes = new String[5];
	      // slot mirrors the index just written; each branch of the switch below sets it
	      // explicitly instead of incrementing it.
	      int slot = 0;
	// state counts the decoded strings. Starting at -1 sends the first pass to the default branch,
	// which fills slot 0, and each case n then fills slot n + 1, so cases 0 to 102 fill slots 1 to
	// 103 and cases 103 to 107 fill separateTypes.
	int state = -1;
	// encoded holds the input for the current pass, and each branch of the switch reassigns it
	// before the loop comes round again.
	String encoded = "";
	// The labelled loop runs until case 107 leaves it with break decode, so it makes 109 passes:
	// one for the default branch, 103 for cases 0 to 102 and five for cases 103 to 107.
	decode:
	while (1 > 0) {
	   // Each string is decoded by XOR with a repeating five-value key.
	   char[] chars = encoded.toCharArray();
	   // limit stays fixed at the array length, because the decode rewrites characters in place
	   // and never changes the size.
	   int length = chars.length;
	   int pos = 0;
	   int limit = length;
	   
	   while (limit > pos) {
	      char ch = chars[pos];
	      int key;
	// The key depends only on the position modulo 5, so the five keys repeat every five
	// characters. For example, the character at position 7 gives 7 % 5 = 2 and is XORed with 108,
	// and the one at position 10 gives 0 and is XORed with 124.
	switch (pos % 5) {
	   case 0 /* 0 */:
	      key = 124;
	      break;
	   case 1 /* 1 */:
	      key = 16;
	      break;
	   case 2 /* 2 */:
	      key = 108;
	      break;
	   case 3 /* 3 */:
	      key = 92;
	      break;
	   default:
	      key = 85;
	}
	      // XOR with the same key is its own inverse, so running this pass again on the output
	      // would restore the input; the cast keeps the result a 16-bit char.
	      chars[pos] = (char) (ch ^ key);
	      pos = pos + 1;
	   }
	   
	   // A new String is built from the rewritten array, and it replaces encoded before the switch
	   // picks the slot for it.
	   encoded = new String(chars);
	   // intern returns the pooled instance, so equal decoded strings share one object; later
	   // lookups still use equalsIgnoreCase, which does not depend on that.
	   String decoded = encoded.intern();
	// Each case stores the current result, advances state by one and reassigns encoded for the
	// next pass; the cases differ only in where they store the result.
	switch (state) {
	   // This case handles the second decoded string and stores it at slot 1, because the default
	   // branch already used slot 0 on the first pass.
	   case 0 /* 0 */:
	      state = 1;
	      encoded = "";
	      slot = 1;
	      table[slot] = decoded;
	      break;
	   // Each case from here to 102 follows the same pattern, with the slot equal to the case
	   // number plus one; for example, state 41 stores its string at slot 42.
	   case 1 /* 1 */:
	      state = 2;
	      encoded = "";
	      slot = 2;
	      table[slot] = decoded;
	      break;
	   case 2 /* 2 */:
	      state = 3;
	      encoded = "";
	      slot = 3;
	      table[slot] = decoded;
	      break;
	   case 3 /* 3 */:
	      state = 4;
	      encoded = "";
	      slot = 4;
	      table[slot] = decoded;
	      break;
	   case 4 /* 4 */:
	      state = 5;
	      encoded = "";
	      slot = 5;
	      table[slot] = decoded;
	      break;
	   case 5 /* 5 */:
	      state = 6;
	      encoded = "";
	      slot = 6;
	      table[slot] = decoded;
	      break;
	   case 6 /* 6 */:
	      state = 7;
	      encoded = "";
	      slot = 7;
	      table[slot] = decoded;
	      break;
	   case 7 /* 7 */:
	      state = 8;
	      encoded = "";
	      slot = 8;
	      table[slot] = decoded;
	      break;
	   case 8 /* 8 */:
	      state = 9;
	      encoded = "";
	      slot = 9;
	      table[slot] = decoded;
	      break;
	   case 9 /* 9 */:
	      state = 10;
	      encoded = "";
	      slot = 10;
	      table[slot] = decoded;
	      break;
	   case 10 /* 10 */:
	      state = 11;
	      encoded = "";
	      slot = 11;
	      table[slot] = decoded;
	      break;
	   case 11 /* 11 */:
	      state = 12;
	      encoded = "";
	      slot = 12;
	      table[slot] = decoded;
	      break;
	   case 12 /* 12 */:
	      state = 13;
	      encoded = "";
	      slot = 13;
	      table[slot] = decoded;
	      break;
	   case 13 /* 13 */:
	      state = 14;
	      encoded = "";
	      slot = 14;
	      table[slot] = decoded;
	      break;
	   case 14 /* 14 */:
	      state = 15;
	      encoded = "";
	      slot = 15;
	      table[slot] = decoded;
	      break;
	   case 15 /* 15 */:
	      state = 16;
	      encoded = "";
	      slot = 16;
	      table[slot] = decoded;
	      break;
	   case 16 /* 16 */:
	      state = 17;
	      encoded = "";
	      slot = 17;
	      table[slot] = decoded;
	      break;
	   case 17 /* 17 */:
	      state = 18;
	      encoded = "";
	      slot = 18;
	      table[slot] = decoded;
	      break;
	   case 18 /* 18 */:
	      state = 19;
	      encoded = "";
	      slot = 19;
	      table[slot] = decoded;
	      break;
	   case 19 /* 19 */:
	      state = 20;
	      encoded = "";
	      slot = 20;
	      table[slot] = decoded;
	      break;
	   case 20 /* 20 */:
	      state = 21;
	      encoded = "";
	      slot = 21;
	      table[slot] = decoded;
	      break;
	   case 21 /* 21 */:
	      state = 22;
	      encoded = "";
	      slot = 22;
	      table[slot] = decoded;
	      break;
	   case 22 /* 22 */:
	      state = 23;
	      encoded = "";
	      slot = 23;
	      table[slot] = decoded;
	      break;
	   case 23 /* 23 */:
	      state = 24;
	      encoded = "";
	      slot = 24;
	      table[slot] = decoded;
	      break;
	   case 24 /* 24 */:
	      state = 25;
	      encoded = "";
	      slot = 25;
	      table[slot] = decoded;
	      break;
	   case 25 /* 25 */:
	      state = 26;
	      encoded = "";
	      slot = 26;
	      table[slot] = decoded;
	      break;
	   case 26 /* 26 */:
	      state = 27;
	      encoded = "";
	      slot = 27;
	      table[slot] = decoded;
	      break;
	   case 27 /* 27 */:
	      state = 28;
	      encoded = "";
	      slot = 28;
	      table[slot] = decoded;
	      break;
	   case 28 /* 28 */:
	      state = 29;
	      encoded = "";
	      slot = 29;
	      table[slot] = decoded;
	      break;
	   case 29 /* 29 */:
	      state = 30;
	      encoded = "";
	      slot = 30;
	      table[slot] = decoded;
	      break;
	   case 30 /* 30 */:
	      state = 31;
	      encoded = "";
	      slot = 31;
	      table[slot] = decoded;
	      break;
	   case 31 /* 31 */:
	      state = 32;
	      encoded = "";
	      slot = 32;
	      table[slot] = decoded;
	      break;
	   case 32 /* 32 */:
	      state = 33;
	      encoded = "";
	      slot = 33;
	      table[slot] = decoded;
	      break;
	   case 33 /* 33 */:
	      state = 34;
	      encoded = "";
	      slot = 34;
	      table[slot] = decoded;
	      break;
	   case 34 /* 34 */:
	      state = 35;
	      encoded = "";
	      slot = 35;
	      table[slot] = decoded;
	      break;
	   case 35 /* 35 */:
	      state = 36;
	      encoded = "";
	      slot = 36;
	      table[slot] = decoded;
	      break;
	   case 36 /* 36 */:
	      state = 37;
	      encoded = "";
	      slot = 37;
	      table[slot] = decoded;
	      break;
	   case 37 /* 37 */:
	      state = 38;
	      encoded = "";
	      slot = 38;
	      table[slot] = decoded;
	      break;
	   case 38 /* 38 */:
	      state = 39;
	      encoded = "";
	      slot = 39;
	      table[slot] = decoded;
	      break;
	   case 39 /* 39 */:
	      state = 40;
	      encoded = "";
	      slot = 40;
	      table[slot] = decoded;
	      break;
	   case 40 /* 40 */:
	      state = 41;
	      encoded = "";
	      slot = 41;
	      table[slot] = decoded;
	      break;
	   case 41 /* 41 */:
	      state = 42;
	      encoded = "";
	      slot = 42;
	      table[slot] = decoded;
	      break;
	   case 42 /* 42 */:
	      state = 43;
	      encoded = "";
	      slot = 43;
	      table[slot] = decoded;
	      break;
	   case 43 /* 43 */:
	      state = 44;
	      encoded = "";
	      slot = 44;
	      table[slot] = decoded;
	      break;
	   case 44 /* 44 */:
	      state = 45;
	      encoded = "";
	      slot = 45;
	      table[slot] = decoded;
	      break;
	   case 45 /* 45 */:
	      state = 46;
	      encoded = "";
	      slot = 46;
	      table[slot] = decoded;
	      break;
	   case 46 /* 46 */:
	      state = 47;
	      encoded = "";
	      slot = 47;
	      table[slot] = decoded;
	      break;
	   case 47 /* 47 */:
	      state = 48;
	      encoded = "";
	      slot = 48;
	      table[slot] = decoded;
	      break;
	   case 48 /* 48 */:
	      state = 49;
	      encoded = "";
	      slot = 49;
	      table[slot] = decoded;
	      break;
	   case 49 /* 49 */:
	      state = 50;
	      encoded = "";
	      slot = 50;
	      table[slot] = decoded;
	      break;
	   case 50 /* 50 */:
	      state = 51;
	      encoded = "";
	      slot = 51;
	      table[slot] = decoded;
	      break;
	   case 51 /* 51 */:
	      state = 52;
	      encoded = "";
	      slot = 52;
	      table[slot] = decoded;
	      break;
	   case 52 /* 52 */:
	      state = 53;
	      encoded = "";
	      slot = 53;
	      table[slot] = decoded;
	      break;
	   case 53 /* 53 */:
	      state = 54;
	      encoded = "";
	      slot = 54;
	      table[slot] = decoded;
	      break;
	   case 54 /* 54 */:
	      state = 55;
	      encoded = "";
	      slot = 55;
	      table[slot] = decoded;
	      break;
	   case 55 /* 55 */:
	      state = 56;
	      encoded = "";
	      slot = 56;
	      table[slot] = decoded;
	      break;
	   case 56 /* 56 */:
	      state = 57;
	      encoded = "";
	      slot = 57;
	      table[slot] = decoded;
	      break;
	   case 57 /* 57 */:
	      state = 58;
	      encoded = "";
	      slot = 58;
	      table[slot] = decoded;
	      break;
	   case 58 /* 58 */:
	      state = 59;
	      encoded = "";
	      slot = 59;
	      table[slot] = decoded;
	      break;
	   case 59 /* 59 */:
	      state = 60;
	      encoded = "";
	      slot = 60;
	      table[slot] = decoded;
	      break;
	   case 60 /* 60 */:
	      state = 61;
	      encoded = "";
	      slot = 61;
	      table[slot] = decoded;
	      break;
	   case 61 /* 61 */:
	      state = 62;
	      encoded = "";
	      slot = 62;
	      table[slot] = decoded;
	      break;
	   case 62 /* 62 */:
	      state = 63;
	      encoded = "";
	      slot = 63;
	      table[slot] = decoded;
	      break;
	   case 63 /* 63 */:
	      state = 64;
	      encoded = "";
	      slot = 64;
	      table[slot] = decoded;
	      break;
	   case 64 /* 64 */:
	      state = 65;
	      encoded = "";
	      slot = 65;
	      table[slot] = decoded;
	      break;
	   case 65 /* 65 */:
	      state = 66;
	      encoded = "";
	      slot = 66;
	      table[slot] = decoded;
	      break;
	   case 66 /* 66 */:
	      state = 67;
	      encoded = "";
	      slot = 67;
	      table[slot] = decoded;
	      break;
	   case 67 /* 67 */:
	      state = 68;
	      encoded = "";
	      slot = 68;
	      table[slot] = decoded;
	      break;
	   case 68 /* 68 */:
	      state = 69;
	      encoded = "";
	      slot = 69;
	      table[slot] = decoded;
	      break;
	   case 69 /* 69 */:
	      state = 70;
	      encoded = "";
	      slot = 70;
	      table[slot] = decoded;
	      break;
	   case 70 /* 70 */:
	      state = 71;
	      encoded = "";
	      slot = 71;
	      table[slot] = decoded;
	      break;
	   case 71 /* 71 */:
	      state = 72;
	      encoded = "";
	      slot = 72;
	      table[slot] = decoded;
	      break;
	   case 72 /* 72 */:
	      state = 73;
	      encoded = "";
	      slot = 73;
	      table[slot] = decoded;
	      break;
	   case 73 /* 73 */:
	      state = 74;
	      encoded = "";
	      slot = 74;
	      table[slot] = decoded;
	      break;
	   case 74 /* 74 */:
	      state = 75;
	      encoded = "";
	      slot = 75;
	      table[slot] = decoded;
	      break;
	   case 75 /* 75 */:
	      state = 76;
	      encoded = "";
	      slot = 76;
	      table[slot] = decoded;
	      break;
	   case 76 /* 76 */:
	      state = 77;
	      encoded = "";
	      slot = 77;
	      table[slot] = decoded;
	      break;
	   case 77 /* 77 */:
	      state = 78;
	      encoded = "";
	      slot = 78;
	      table[slot] = decoded;
	      break;
	   case 78 /* 78 */:
	      state = 79;
	      encoded = "";
	      slot = 79;
	      table[slot] = decoded;
	      break;
	   case 79 /* 79 */:
	      state = 80;
	      encoded = "";
	      slot = 80;
	      table[slot] = decoded;
	      break;
	   case 80 /* 80 */:
	      state = 81;
	      encoded = "";
	      slot = 81;
	      table[slot] = decoded;
	      break;
	   case 81 /* 81 */:
	      state = 82;
	      encoded = "";
	      slot = 82;
	      table[slot] = decoded;
	      break;
	   case 82 /* 82 */:
	      state = 83;
	      encoded = "";
	      slot = 83;
	      table[slot] = decoded;
	      break;
	   case 83 /* 83 */:
	      state = 84;
	      encoded = "";
	      slot = 84;
	      table[slot] = decoded;
	      break;
	   case 84 /* 84 */:
	      state = 85;
	      encoded = "";
	      slot = 85;
	      table[slot] = decoded;
	      break;
	   case 85 /* 85 */:
	      state = 86;
	      encoded = "";
	      slot = 86;
	      table[slot] = decoded;
	      break;
	   case 86 /* 86 */:
	      state = 87;
	      encoded = "";
	      slot = 87;
	      table[slot] = decoded;
	      break;
	   case 87 /* 87 */:
	      state = 88;
	      encoded = "";
	      slot = 88;
	      table[slot] = decoded;
	      break;
	   case 88 /* 88 */:
	      state = 89;
	      encoded = "";
	      slot = 89;
	      table[slot] = decoded;
	      break;
	   case 89 /* 89 */:
	      state = 90;
	      encoded = "";
	      slot = 90;
	      table[slot] = decoded;
	      break;
	   case 90 /* 90 */:
	      state = 91;
	      encoded = "";
	      slot = 91;
	      table[slot] = decoded;
	      break;
	   case 91 /* 91 */:
	      state = 92;
	      encoded = "";
	      slot = 92;
	      table[slot] = decoded;
	      break;
	   case 92 /* 92 */:
	      state = 93;
	      encoded = "";
	      slot = 93;
	      table[slot] = decoded;
	      break;
	   case 93 /* 93 */:
	      state = 94;
	      encoded = "";
	      slot = 94;
	      table[slot] = decoded;
	      break;
	   case 94 /* 94 */:
	      state = 95;
	      encoded = "";
	      slot = 95;
	      table[slot] = decoded;
	      break;
	   case 95 /* 95 */:
	      state = 96;
	      encoded = "";
	      slot = 96;
	      table[slot] = decoded;
	      break;
	   case 96 /* 96 */:
	      state = 97;
	      encoded = "";
	      slot = 97;
	      table[slot] = decoded;
	      break;
	   case 97 /* 97 */:
	      state = 98;
	      encoded = "";
	      slot = 98;
	      table[slot] = decoded;
	      break;
	   case 98 /* 98 */:
	      state = 99;
	      encoded = "";
	      slot = 99;
	      table[slot] = decoded;
	      break;
	   case 99 /* 99 */:
	      state = 100;
	      encoded = "";
	      slot = 100;
	      table[slot] = decoded;
	      break;
	   case 100 /* 100 */:
	      state = 101;
	      encoded = "";
	      slot = 101;
	      table[slot] = decoded;
	      break;
	   case 101 /* 101 */:
	      state = 102;
	      encoded = "";
	      slot = 102;
	      table[slot] = decoded;
	      break;
	   case 102 /* 102 */:
	      state = 103;
	      encoded = "";
	      slot = 103;
	      table[slot] = decoded;
	      break;
	   // the remaining strings are downloadable types that are not in the lookup table
	   case 103 /* 103 */:
	      // Cases 103 to 106 fill separateTypes[0] to [3] and leave table untouched, so these
	      // strings appear in downloadableTypes but never as lookup keys in getFileType.
	      state = 104;
	      encoded = "";
	      separateTypes[0] = decoded;
	      break;
	   case 104 /* 104 */:
	      state = 105;
	      encoded = "";
	      separateTypes[1] = decoded;
	      break;
	   case 105 /* 105 */:
	      state = 106;
	      encoded = "";
	      separateTypes[2] = decoded;
	      break;
	   case 106 /* 106 */:
	      state = 107;
	      encoded = "";
	      separateTypes[3] = decoded;
	      break;
	   case 107 /* 107 */:
	      // The last string fills separateTypes[4], and break decode leaves the outer loop
	      // directly, so state never advances past 107.
	      separateTypes[4] = decoded;
	      break decode;
	   default:
	      // This branch runs only on the first pass, when state is still -1: it writes slot 0 and
	      // moves state to 0. Every later state value from 0 to 107 has its own case, so control
	      // never returns here.
	      state = 0;
	      encoded = "";
	      slot = 0;
	      table[slot] = decoded;
	}
	}
	
	      // The table is assigned only after all 104 slots are filled, so the final field is set
	      // exactly once, already complete.
	      encodedStrings = table;
	      // The 76 entries, 71 from the table and all five separate strings, are tried by
	      // isDownloadable in this order, and the first one found in the URL wins. Moving an entry
	      // earlier changes which type is recorded when a URL contains more than one.
	      downloadableTypes = new String[] { encodedStrings[90], encodedStrings[94], encodedStrings[32],
			encodedStrings[86], encodedStrings[18], encodedStrings[96], encodedStrings[56], encodedStrings[11],
			encodedStrings[101], encodedStrings[15], encodedStrings[51], encodedStrings[88], encodedStrings[9],
			encodedStrings[50], encodedStrings[71], encodedStrings[45], encodedStrings[81], encodedStrings[79],
			encodedStrings[10], separateTypes[0], encodedStrings[53], encodedStrings[100], encodedStrings[4],
			encodedStrings[31], encodedStrings[14], encodedStrings[39], encodedStrings[29], encodedStrings[25],
			encodedStrings[40], encodedStrings[5], encodedStrings[70], encodedStrings[23], encodedStrings[77],
			separateTypes[1], separateTypes[2], separateTypes[3], separateTypes[4], encodedStrings[1],
			encodedStrings[17], encodedStrings[13], encodedStrings[60], encodedStrings[95], encodedStrings[74],
			encodedStrings[93], encodedStrings[20], encodedStrings[75], encodedStrings[89], encodedStrings[30],
			encodedStrings[72], encodedStrings[19], encodedStrings[7], encodedStrings[52], encodedStrings[46],
			encodedStrings[78], encodedStrings[58], encodedStrings[64], encodedStrings[42], encodedStrings[99],
			encodedStrings[22], encodedStrings[27], encodedStrings[44], encodedStrings[54], encodedStrings[38],
			encodedStrings[85], encodedStrings[69], encodedStrings[43], encodedStrings[47], encodedStrings[24],
			encodedStrings[2], encodedStrings[98], encodedStrings[3], encodedStrings[48], encodedStrings[67],
			encodedStrings[62], encodedStrings[0], encodedStrings[12] };
	   }
	
	/**
	 * Holds the type last matched by isDownloadable, or the category getFileType mapped it to once
	 * that method has run. It is a single static field that starts as null and keeps its value
	 * between calls until the next match or mapping overwrites it.
	 */
	private static String fileType;

	/*
	 * This is a method for getting the types that based on the items in
	 * downloadableTypes array.
	 */
	public static boolean isDownloadable(String url) {
		// status stays false unless some type is found. A URL with no match returns false and
		// leaves fileType holding whatever it held before.
		boolean status = false;
		// Calling length() dereferences url, so a null url throws NullPointerException before any
		// search starts.
		int length = url.length();
		for (String type : downloadableTypes) {
			// A new RabinKarpAlgorithm is built for each type on every call, with the type as the
			// pattern and the URL as the text that is searched.
			RabinKarpAlgorithm rkstring = new RabinKarpAlgorithm(type);
			int position = rkstring.search(url);
			// A returned position equal to the URL length counts as no match; any other value
			// counts as the type being found.
			if (position != length) {
				status = true;
				// Only the first matching type in array order is recorded, because the loop breaks
				// right after storing it.
				fileType = type;
				break;
			}
		}
		// Only the found or not-found outcome is returned; the matched type itself is reachable
		// only through fileType and getFileType.
		return status;
	}
	
	/**
	 * This is the method to get the file type based on the file type in the
	 * extension.
	 * 
	 * @see HTTPCollectionDecisionUtility
	 * @return {@link String} - file type
	 */
	public static String getFileType() {
		// Each branch compares the recorded type, ignoring case, against a group of table entries
		// and on a hit replaces fileType with one category string. Branches are tried top to
		// bottom and only the first hit applies. If fileType is null, every equalsIgnoreCase call
		// returns false and null is returned.
		if (encodedStrings[32].equalsIgnoreCase(fileType)
				|| encodedStrings[86].equalsIgnoreCase(fileType)
				|| encodedStrings[18].equalsIgnoreCase(fileType)
				|| encodedStrings[96].equalsIgnoreCase(fileType)
				|| encodedStrings[56].equalsIgnoreCase(fileType)
				|| encodedStrings[94].equalsIgnoreCase(fileType)) {
			// For example, if isDownloadable recorded the entry at slot 18, this branch matches
			// and fileType becomes the string at slot 91.
			fileType = encodedStrings[91];
		}

		else if (encodedStrings[53].equalsIgnoreCase(fileType)
				|| encodedStrings[100].equalsIgnoreCase(fileType)
				|| encodedStrings[4].equalsIgnoreCase(fileType)
				|| encodedStrings[31].equalsIgnoreCase(fileType)
				|| encodedStrings[14].equalsIgnoreCase(fileType)
				|| encodedStrings[39].equalsIgnoreCase(fileType)
				|| encodedStrings[29].equalsIgnoreCase(fileType)
				|| encodedStrings[25].equalsIgnoreCase(fileType)
				|| encodedStrings[40].equalsIgnoreCase(fileType)
				|| encodedStrings[5].equalsIgnoreCase(fileType)
				|| encodedStrings[70].equalsIgnoreCase(fileType)
				|| encodedStrings[23].equalsIgnoreCase(fileType)
				|| encodedStrings[77].equalsIgnoreCase(fileType)) {
			// Thirteen types share this category, and any one of them, compared without regard to
			// case, yields the string at slot 63.
			fileType = encodedStrings[63];
		}

		else if (encodedStrings[90].equalsIgnoreCase(fileType)) {
			// A single type maps here; the entry at slot 90 is also the first one isDownloadable
			// tries.
			fileType = encodedStrings[36];
		}

		else if (encodedStrings[11].equalsIgnoreCase(fileType)
				|| encodedStrings[101].equalsIgnoreCase(fileType)
				|| encodedStrings[15].equalsIgnoreCase(fileType)
				|| encodedStrings[51].equalsIgnoreCase(fileType)
				|| encodedStrings[88].equalsIgnoreCase(fileType)
				|| encodedStrings[9].equalsIgnoreCase(fileType)
				|| encodedStrings[50].equalsIgnoreCase(fileType)
				|| encodedStrings[71].equalsIgnoreCase(fileType)
				|| encodedStrings[45].equalsIgnoreCase(fileType)
				|| encodedStrings[81].equalsIgnoreCase(fileType)
				|| encodedStrings[79].equalsIgnoreCase(fileType)
				|| encodedStrings[10].equalsIgnoreCase(fileType)) {
			// Twelve types collapse into the one string at slot 66.
			fileType = encodedStrings[66];
		}

		else if (encodedStrings[60].equalsIgnoreCase(fileType)
				|| encodedStrings[95].equalsIgnoreCase(fileType)
				|| encodedStrings[74].equalsIgnoreCase(fileType)
				|| encodedStrings[93].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[80];
		}

		else if (encodedStrings[20].equalsIgnoreCase(fileType)
				|| encodedStrings[75].equalsIgnoreCase(fileType)
				|| encodedStrings[89].equalsIgnoreCase(fileType)
				|| encodedStrings[30].equalsIgnoreCase(fileType)
				|| encodedStrings[72].equalsIgnoreCase(fileType)
				|| encodedStrings[19].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[33];
		}

		else if (encodedStrings[1].equalsIgnoreCase(fileType)
				|| encodedStrings[13].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[35];
		}

		else if (encodedStrings[17].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[26];
		}

		else if (encodedStrings[7].equalsIgnoreCase(fileType)) {
			// Slots 7 and 52 are checked in separate branches but both map to the string at slot
			// 65, so either match gives the same result.
			fileType = encodedStrings[65];
		}

		else if (encodedStrings[52].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[65];
		}

		else if (encodedStrings[46].equalsIgnoreCase(fileType)
				|| encodedStrings[78].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[16];
		}

		else if (encodedStrings[58].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[49];
		}

		else if (encodedStrings[64].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[73];
		}

		else if (encodedStrings[42].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[68];
		}

		else if (encodedStrings[99].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[59];
		}

		else if (encodedStrings[22].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[82];
		}

		else if (encodedStrings[27].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[34];
		}

		else if (encodedStrings[44].equalsIgnoreCase(fileType)
				|| encodedStrings[54].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[87];
		}

		else if (encodedStrings[38].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[37];
		}

		else if (encodedStrings[85].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[28];
		}

		else if (encodedStrings[48].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[92];
		}

		else if (encodedStrings[98].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[97];
		}

		else if (encodedStrings[69].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[57];
		}

		else if (encodedStrings[47].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[61];
		}

		else if (encodedStrings[43].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[8];
		}

		else if (encodedStrings[24].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[84];
		}

		else if (encodedStrings[2].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[6];
		}

		else if (encodedStrings[3].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[55];
		}

		else if (encodedStrings[67].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[21];
		}

		else if (encodedStrings[62].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[83];
		}

		else if (encodedStrings[0].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[76];
		}

		else if (encodedStrings[12].equalsIgnoreCase(fileType)) {
			fileType = encodedStrings[41];
		}

		// The mapped value is written back into fileType, so a second call without a new
		// isDownloadable match compares the category rather than the original type. A type with no
		// branch, such as one of the five separate strings unless it equals a key ignoring case,
		// is returned unchanged.
		return fileType;

	}
	
	/**
	 * This is a method for checking whether the basic authentication required
	 * for the state of the collection.
	 * 
	 * @param coll
	 *            the {@link Collection}
	 * @return whether both credential settings are non-empty
	 */
	public static boolean isBasicAuthenticationRequired(Collection coll) {
		// status becomes true only when both properties are non-empty; if either one is missing or
		// empty, it stays false.
		boolean status = false;
		Properties prop = coll.getScannerSettings();
		// The empty-string default makes a missing property behave like one set to empty, so
		// neither lookup returns null. Slot 103 supplies the key for the user name and slot 102
		// the key for the password.
		String username = prop.getProperty(encodedStrings[103], ""), password = prop.getProperty(encodedStrings[102], "");
		// The nested checks examine the password only when the user name is non-empty; for
		// example, a user name with an empty password returns false.
		if (!"".equals(username)) {
			if (!"".equals(password)) {
				status = true;
			}
		}
		return status;
	}
}
