/*
 * Adds no state or behaviour of its own beyond RuntimeException's message.
 */
package com.dalteria;

/**
 * Unchecked exception whose message is shown to the user.
 */
public class MessageException extends RuntimeException {

	public MessageException(String message) {
		super(message);
	}
}
