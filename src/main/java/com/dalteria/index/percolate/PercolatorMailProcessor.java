package com.dalteria.index.percolate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PercolatorMailProcessor {

	private static final String separator;
	static {
		 String value = new String("");
		 {
			char[] chars = value.toCharArray();
			int length = chars.length;
			for (int i = 0; length > i; i++) {
				char[] target = chars;
				int index = i;
				target[index] ^= (((i % 5) == 3) ? 24 : (((i % 5) == 2) ? 49 : (((i % 5) == 4) ? 93 : (((i % 5) == 1) ? 97 : 116))));
			}
			value = new String(chars).intern();
		}
		separator = value;
	}

	/**
	 * Process messages to mail content.
	 * 
	 * @param env values handed to each message when its mail text is built
	 * @param matchedMessages the messages to join
	 * @return the mail text of the messages, each followed by the separator
	 */
	public static String processmessagestomail(HashMap<String, String> env, ArrayList<EmailMessage> matchedMessages) {
		boolean abort = Percolator.abortFlag;
		{
			Iterator<EmailMessage> emailIter = matchedMessages.iterator();
			StringBuffer messages = new StringBuffer();
			while (emailIter.hasNext()) {
				Object emailMessage = emailIter.next();
				EmailMessage e = (EmailMessage) emailMessage;
				messages.append(e.getemailmessage(env) + separator);
				if (abort) {
					break;
				}
			}
			return messages.toString();
		}
	}

}
