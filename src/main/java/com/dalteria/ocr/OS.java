/*
 * Lists the operating system families the OCR code tells apart, with OTHERS for every remaining
 * system.
 */
package com.dalteria.ocr;

/**
 * The operating systems the OCR configuration tells apart.
 */
public enum OS {
	MAC, WINDOWS, LINUX, OTHERS
}
