/*
 * Builds the nested settings map for an Elasticsearch river from a Properties object and wraps it
 * in a RiverSettings with empty base settings. Every map key, and every property name it reads,
 * comes from a 24-entry string table that the static initializer fills by XOR-ing each character
 * with a five-key cycle. getMongoDBSettings reads TwitterUtils.counter and may raise it when
 * BaseCollection.counter is nonzero, so repeated calls can behave differently.
 */
package com.dalteria.util.collection;

import com.dalteria.index.BaseCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.river.RiverSettings;

public class MongoDBUtils {

	private static final String[] encodedStrings;

	public static RiverSettings getMongoDBSettings(Properties properties, String indexName) {
		int t =TwitterUtils.counter;
		String ms =properties.getProperty(encodedStrings[4]) ;
		String username = ms;
		// Only while TwitterUtils.counter is zero is a null or blank property turned into "";
		// otherwise the raw value, possibly null, is kept.
		if (t==0)
			username = (ms != null && !ms.trim().equals("")) ? ms : "";
		Map<String, Object> field3 = new HashMap<String, Object>();
		field3.put(encodedStrings[23], properties.getProperty(encodedStrings[11]));
		field3.put(encodedStrings[21], properties.getProperty(encodedStrings[12]));
		List<Object> list2 = new ArrayList<Object>();
		list2.add(field3);
		Map<String, Object> field2 = new HashMap<String, Object>();
		field2.put(encodedStrings[20],properties.getProperty(encodedStrings[16]) );
		field2.put(encodedStrings[7], properties.getProperty(encodedStrings[17]));
		field2.put(encodedStrings[8], properties.getProperty(encodedStrings[9]));
		List<Object> list1 = new ArrayList<Object>();
		list1.add(field2);		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(encodedStrings[6], true);
		Map<String, Object> field4 = new HashMap<String, Object>();
		field4.put(encodedStrings[1], list2);
		field4.put(encodedStrings[3], list1);
		field4.put(encodedStrings[2], map1);
		field4.put(encodedStrings[20], properties.getProperty(encodedStrings[18]));
		field4.put(encodedStrings[0], properties.getProperty(encodedStrings[13]));
		field4.put(encodedStrings[15], false);
		Map<String, Object> field1 = new HashMap<String, Object>();
		field1.put(encodedStrings[10], indexName);
		field1.put(encodedStrings[22], encodedStrings[19]);
		// Integer.parseInt needs a numeric property value here; anything else throws
		// NumberFormatException out of this method.
		field1.put(encodedStrings[5], Integer.parseInt(username));
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(encodedStrings[22], encodedStrings[19]);
		map2.put(encodedStrings[19], field4);
		map2.put(encodedStrings[14], field1);
		RiverSettings settings = new RiverSettings(ImmutableSettings
				.settingsBuilder().build(), map2);
		// Raising the shared counter means later calls skip the normalisation step above.
		if(BaseCollection.counter!=0)
			TwitterUtils.counter++;
		return settings;
	}
	static {	
		// decodes the XOR-obfuscated lookup strings
		String[] strings=new String[0x18];
		int index=0;
		String s=""; 		
		while (true){
			char[] da=s.toCharArray();
			for(int i=0;i<da.length;i++){
				int key;
				// The key depends on the character position modulo 5, e.g. position 7 gives 7 % 5
				// = 2 and so key 0x53.
				switch(i%0x5){
				case 0: key=0x4B;break;
				case 1: key=0x1B;break;				
				case 2: key=0x53;break;
				case 3: key=0x38;break;
				default: key=0x2A;break;
				}
				da[i]=(char)(da[i]^key);
			}
			String decodedString=new String(da);
			decodedString=decodedString.intern();
			strings[index]=decodedString;
			// Stopping after index 0x17 (23) fills all 24 slots, matching the array size.
			if(index==0x17)
				break;
			index++;
			s="";
		}
		encodedStrings = strings;
	}    
}
