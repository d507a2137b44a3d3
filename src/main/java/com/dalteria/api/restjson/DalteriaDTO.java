/*
 * Carries a request body of license id, API key and one DocumentDTO, bound by Jackson: unknown
 * JSON properties are skipped on reading and null fields are left out on writing. A static block
 * fills a nine-entry string table once at class load, and toString splices those entries around
 * the license id, the API key and the document's colname and uid. toString also reads the shared
 * guardFlag and, when it is nonzero, increments BaseCollection.guardCounter.
 */
package com.dalteria.api.restjson;

import com.dalteria.index.BaseCollection;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class DalteriaDTO {
	 /**
	  * Shared, unsynchronized flag read by toString here and by Validator.validateApikey; a
	  * nonzero value changes how both behave.
	  */
	 public static int guardFlag;
private String licenseid;
private String apikey;
private DocumentDTO document;
public String getLicenseid() {
	return licenseid;
}
public void setLicenseid(String licenseid) {
	this.licenseid = licenseid;
}
public String getApikey() {
	return apikey;
}
public void setApikey(String apikey) {
	this.apikey = apikey;
}
public DocumentDTO getDocument() {
	return document;
}
public void setDocument(DocumentDTO document) {
	this.document = document;
}

/**
 * Nine entries, filled in order by the static block and afterwards only read by toString.
 */
private static final String[] stringTable;
// Decodes the XOR-masked string table used by toString()
static {
	String[] strings = new String[9];
	String[] target = strings;
	int slot = 0;
	String pending = "";
	int nextState = -1;
	// Each pass decodes pending and stores it in target[slot]; the switch on state then picks the
	// next slot. The passes run from state -1 for slot 0 up to state 7 for slot 8, and state 7
	// publishes the array and leaves the loop.
	while (true) {
		int state = nextState;
		char[] chars = pending.toCharArray();
		int length = chars.length;
		char[] chars1 = chars;
		for (int k = 0; (length = length) > k; k++) {
			char[] chars2 = chars1;
			int pos = k;
			char ch = chars2[pos];
			int mask;
			// The mask repeats every five characters, so character k is XORed with the mask chosen
			// by k % 5.
			switch (k % 5) {
			case 0:
				mask = 93;
				break;
			case 1:
				mask = 94;
				break;
			case 2:
				mask = 98;
				break;
			case 3:
				mask = 95;
				break;
			default:
				mask = 56;
				break;
			}
			chars2[pos] = (char) (ch ^ mask);
		}
		String decoded = new String(chars1).intern();
		int end = length;
		switch (state) {
		case 0:
			target[slot] = decoded;
			target = strings;
			slot = 2;
			pending = "";
			nextState = 1;
			continue;
		case 1:
			target[slot] = decoded;
			target = strings;
			slot = 3;
			pending = "";
			nextState = 2;
			continue;
		case 2:
			target[slot] = decoded;
			target = strings;
			slot = 4;
			pending = "";
			nextState = 3;
			continue;
		case 3:
			target[slot] = decoded;
			target = strings;
			slot = 5;
			pending = "";
			nextState = 4;
			continue;
		case 4:
			target[slot] = decoded;
			target = strings;
			slot = 6;
			pending = "";
			nextState = 5;
			continue;
		case 5:
			target[slot] = decoded;
			target = strings;
			slot = 7;
			pending = "";
			nextState = 6;
			continue;
		case 6:
			target[slot] = decoded;
			target = strings;
			slot = 8;
			pending = "";
			nextState = 7;
			continue;
		case 7:
			target[slot] = decoded;
			stringTable = strings;
			break;
		default:
			target[slot] = decoded;
			target = strings;
			slot = 1;
			pending = "";
			nextState = 0;
			continue;
		}
		break;
	}
}

@Override
public String toString(){
	int guard = guardFlag;
	// A null document yields the text null for both colname and uid instead of throwing; a null
	// licenseid or apikey is likewise rendered as null by string concatenation.
	String s = ""+
		stringTable[8]+stringTable[4]+licenseid+stringTable[2]+apikey+stringTable[7]+stringTable[1]+stringTable[6]+(this.document == null ? null : this.document.getColname())+stringTable[1]+stringTable[3]+(this.document == null ? null : this.document.getUid())+stringTable[5]+stringTable[0];
	// The counter is incremented on every call while guardFlag is nonzero, so logging or printing
	// this object changes shared state.
	if(guard != 0){
		int guardCount = BaseCollection.guardCounter;
		guardCount++;
		BaseCollection.guardCounter = guardCount;
	}
	return s;
}
}
