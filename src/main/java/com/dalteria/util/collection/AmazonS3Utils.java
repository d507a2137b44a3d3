/*
 * Builds Elasticsearch RiverSettings for an Amazon S3 river from a Properties object. A static
 * initializer fills a table of 22 strings once. getAmazonS3Settings uses these both as property
 * names to read and as keys in nested maps. One map holds the S3 values read from props, and
 * another holds the river name, a fixed value and a thread count. Both sit in a top-level map,
 * which also maps strings[3] to strings[8] and files the S3 map under that same strings[8] key.
 */
package com.dalteria.util.collection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.river.RiverSettings;

public class AmazonS3Utils {
	
	/**
	 * Twenty-two strings, set once by the static block below and read by fixed index in
	 * getAmazonS3Settings.
	 */
	private static final String[] strings; 

	static 
	{
		String decoded[] = new String[22];
		String target[] = decoded;
		int index = 0;
		String encoded = "";
		int state = -1;
		// Each pass XORs the characters of encoded with a key chosen by position mod 5, interns
		// the result and stores it at index. The state switch then advances: state -1 fills slot
		// 0, states 0 to 19 fill slots 1 to 20, and state 20 fills slot 21 and ends the loop.
		do
		{
			char chars[] = encoded.toCharArray();
			int length = chars.length;
			for(int pos = 0; length > pos; pos++)
			{
				char c = chars[pos];
				char key = 0;
				switch(pos % 5)
				{
				case 0:
					key = ';';
					break;

				case 1:
					key = 'x';
					break;

				case 2:
					key = '>';
					break;

				case 3:
					key = 'M';
					break;

				default:
					key = 'K';
					break;
				}
				chars[pos] = (char)(c ^ key);
			}

			String value = (new String(chars)).intern();
			switch(state)
			{
			case 0:
				target[index] = value;
				index = 2;
				encoded = "";
				state = 1;
				continue;

			case 1:
				target[index] = value;
				index = 3;
				encoded = "";
				state = 2;
				continue;

			case 2:
				target[index] = value;
				index = 4;
				encoded = "";
				state = 3;
				continue;

			case 3:
				target[index] = value;
				index = 5;
				encoded = "";
				state = 4;
				continue;

			case 4:
				target[index] = value;
				index = 6;
				encoded = "";
				state = 5;
				continue;

			case 5:
				target[index] = value;
				index = 7;
				encoded = "";
				state = 6;
				continue;

			case 6:
				target[index] = value;
				index = 8;
				encoded = "";
				state = 7;
				continue;

			case 7:
				target[index] = value;
				index = 9;
				encoded = "";
				state = 8;
				continue;

			case 8:
				target[index] = value;
				index = 10;
				encoded = "";
				state = 9;
				continue;

			case 9:
				target[index] = value;
				index = 11;
				encoded = "";
				state = 10;
				continue;

			case 10:
				target[index] = value;
				index = 12;
				encoded = "";
				state = 11;
				continue;

			case 11:
				target[index] = value;
				index = 13;
				encoded = "";
				state = 12;
				continue;

			case 12:
				target[index] = value;
				index = 14;
				encoded = "";
				state = 13;
				continue;

			case 13:
				target[index] = value;
				index = 15;
				encoded = "";
				state = 14;
				continue;

			case 14:
				target[index] = value;
				index = 16;
				encoded = "";
				state = 15;
				continue;

			case 15:
				target[index] = value;
				index = 17;
				encoded = "";
				state = 16;
				continue;

			case 16:
				target[index] = value;
				index = 18;
				encoded = "";
				state = 17;
				continue;

			case 17:
				target[index] = value;
				index = 19;
				encoded = "";
				state = 18;
				continue;

			case 18:
				target[index] = value;
				index = 20;
				encoded = "";
				state = 19;
				continue;

			case 19:
				target[index] = value;
				index = 21;
				encoded = "";
				state = 20;
				continue;

			case 20:
				target[index] = value;
				break;

			default:
				target[index] = value;
				index = 1;
				encoded = "";
				state = 0;
				continue;
			}
			break;
		} while(true);
		// Assigned only after all 22 slots are filled, so every index read later is set.
		strings = decoded;
	}

	
	/**
	 * Extract amazon attributes and based on that Amazon s3 River can be instantiated.
	 * @return RiverSettings
	 * */
	public static RiverSettings getAmazonS3Settings(Properties props, String river) {


		// The path value is optional. It goes into the S3 map only when present and not blank
		// after trimming, unlike the other S3 values, which are put even when getProperty returns
		// null.
		String path=props.getProperty(strings[6]);
		Map<String, Object> s3 = new HashMap<String, Object>();
		s3.put(strings[17], props.getProperty(strings[11]));
		
		s3.put(strings[10], props.getProperty(strings[14]));
		s3.put(strings[7], props.getProperty(strings[15]));
		s3.put(strings[4], props.getProperty(strings[2]));

		if(path!= null && !path.trim().equals(""))
			s3.put(strings[9], path);
		
           s3.put(strings[13],props.getProperty(strings[18]));
		s3.put(strings[12], props.getProperty(strings[0]));
		s3.put(strings[1], props.getProperty(strings[5]));
		String maxThreads=props.getProperty(strings[21]);
		maxThreads=(maxThreads!= null && !maxThreads.trim().equals("")) ?(maxThreads):("");
		Map<String, Object> amazonS3 = new HashMap<String, Object>();
		// The river argument is stored as given, next to a fixed value from the table and the
		// parsed thread count.
		amazonS3.put(strings[16], river);
		amazonS3.put(strings[3], strings[19]);
		amazonS3.put(strings[20],Integer.parseInt(maxThreads));
		Map<String, Object> e2 = new HashMap<String, Object>();
	   
		e2.put(strings[3], strings[8]);
		e2.put(strings[8], s3);
		e2.put(strings[16], amazonS3);
		// Node-level settings are left empty, and every value built here travels in e2, passed as
		// the second constructor argument.
		return new RiverSettings(ImmutableSettings.settingsBuilder().build(), e2);

	
	}

}
