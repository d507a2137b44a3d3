/*
 * Keeps one global flag that anyone can change; it starts out false.
 */
package com.dalteria.parser;

/**
 * Holds the debug switch of the metadata listeners (off).
 */
public class RecursiveMetadataParser {

	public static boolean debugFlag = false;
}
