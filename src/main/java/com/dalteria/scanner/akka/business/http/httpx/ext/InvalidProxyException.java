package com.dalteria.scanner.akka.business.http.httpx.ext;

/**
 * Checked exception whose getMessage returns its own message field, defaulting to a string
 * computed once in the static block below.
 */
public class InvalidProxyException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private static final String encodedStrings;
	/**
	 * Instance initialisers run at construction, after the static block has finished class
	 * initialisation, so this default is already assigned.
	 */
	String message = encodedStrings;
	public static int stateFlag;

	public InvalidProxyException()
	{
		
	}
	
	public InvalidProxyException(String message){
		this.message = message;
	}
	
	@Override
	public String getMessage(){
		return message;
	}

	// Decodes the default message
	static {
		// Same position-keyed XOR scheme: key index is pos % 5.
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 67;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 100;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		encodedStrings = new String(chars).intern();
	}
}
