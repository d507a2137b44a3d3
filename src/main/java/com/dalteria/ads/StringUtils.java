/*
 * Static helper that treats null and whitespace-only strings as empty.
 */
package com.dalteria.ads;

public class StringUtils {

	private StringUtils() {}

    public static boolean isEmpty(String input) {
    	return input == null || input.trim().length() == 0;
    }
    
}
