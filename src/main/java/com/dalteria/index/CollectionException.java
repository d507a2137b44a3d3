/*
 * Checked exception that carries only a message.
 */
package com.dalteria.index;

public class CollectionException extends Exception {
	public static boolean exceptionFlag = false;

	public CollectionException(String message) {
		super(message);
	}
}
