/*
 * Holds one mutable static counter, starting at zero, shared by everything that reads the class.
 */
package com.dalteria.util.collection;

/**
 * Twitter river settings; holds the counter the other river helpers share.
 */
public class TwitterUtils {

	public static int counter = 0;
}
