/*
 * Finds the first occurrence of a pattern in a text with a rolling hash modulo a random 31-bit
 * prime. The constructor precomputes the pattern hash and the weight of a window's leading
 * character; search slides a window one character at a time, updating the hash in constant time
 * and comparing characters only when hashes match. It returns the start index, or the text length
 * when there is no match.
 */
package com.dalteria.scanner.akka.business.http.httpx.ext;

import java.math.BigInteger;
import java.util.Random;

public class RabinKarpAlgorithm {

	private String pattern; // the pattern
	private int patternLength; // pattern length
	private long patternHash; // pattern hash value
	private long modulus; // modulus
	private int radix; // radix
	private long highOrderPower; // radix^(patternLength-1) % modulus

	public RabinKarpAlgorithm(String pattern) {
		this.pattern = pattern;
		radix = 256; // alphabet size
		patternLength = pattern.length();
		// Each instance draws its own prime below 2^31, so radix times any hash stays under 2^39
		// and fits in a long.
		modulus = randomPrime();

		// precompute radix^(patternLength - 1) % modulus
		highOrderPower = 1;
		// Runs patternLength - 1 times; a pattern of length 3 yields 256^2 % modulus.
		for (int i = 1; i <= this.patternLength - 1; i++) {
			highOrderPower   = (this.radix * highOrderPower) % this.modulus;
		}
		this.patternHash = this.hash(pattern, this.patternLength);
	}

	private long hash(String key, int length) {
		long hash = 0;
		for (int i = 0; i < length; i++) {
			// Horner's rule: "ab" hashes to (97 * 256 + 98) % modulus.
			hash = ((this.radix * hash) + key.charAt(i)) % this.modulus;
		}
		return hash;
	}

	/**
	 * Requires i + patternLength <= text.length().
	 */
	private boolean matchesAt(String text, int i) {
		for (int j = 0; j < patternLength; j++) {
			if (pattern.charAt(j) != text.charAt(i + j)) {
				return false;
			}
		}
		return true;
	}

	public int search(String text) {
		int textLength = text.length();
		// Text shorter than the pattern cannot match; the text length doubles as the not-found
		// result.
		if (textLength < patternLength) {
			return textLength;
		}
		long thisHash = this.hash(text, this.patternLength);
		// Equal hashes may collide, so matchesAt confirms. An empty pattern hashes to 0 and
		// matches at 0.
		if (patternHash == thisHash && matchesAt(text, 0)) {
			return 0;
		}
		// checking each sliding window position
		for (int end = patternLength; end < textLength; end++) {
			// Removes the leaving character's weight; adding modulus first keeps the result
			// non-negative.
			thisHash = (thisHash + this.modulus - this.highOrderPower
					* text.charAt(end - this.patternLength) % this.modulus) % this.modulus;
			thisHash = (thisHash * this.radix + text.charAt(end)) % this.modulus;
			// With patternLength 3 and end 5 the window covers indexes 3 to 5.
			int startIndex = end - this.patternLength + 1;

			if (patternHash == thisHash && matchesAt(text, startIndex)) {
				return startIndex;
			}
		}
		return textLength;
	}

	private static long randomPrime() {
		// A 31-bit probable prime lies in [2^30, 2^31).
		BigInteger prime = BigInteger.probablePrime(31, new Random());
		return prime.longValue();
	}
}
