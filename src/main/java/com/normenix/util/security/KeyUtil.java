/*
 * Creates one shared key pair generator and one key factory when the class loads. Static helpers
 * use them to rebuild public and private keys from encoded bytes or to make new key pairs.
 */
package com.normenix.util.security;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyUtil
{
	private static KeyPairGenerator keyPairGenerator;

	private static KeyFactory keyFactory;

	static
	{
		try
		{
			String algorithm = "";
			keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
			SecureRandom random_generator = new SecureRandom();
			// Keys are 1024 bits, and the generator's SecureRandom is seeded with 8 bytes from
			// another SecureRandom's generateSeed.
			keyPairGenerator.initialize(1024, new SecureRandom(
					random_generator.generateSeed(8)));
			algorithm = "";
			keyFactory = KeyFactory.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			// If an algorithm is not available, only the trace is printed and the field stays
			// null, so later helper calls fail with a NullPointerException.
			e.printStackTrace();
		}
	}
	public static int count;

	public static PublicKey getPublic(final byte[] y_bytes)
			throws InvalidKeySpecException
	{
		// Expects X.509 SubjectPublicKeyInfo bytes. Bytes the factory cannot parse raise an
		// InvalidKeySpecException.
		final X509EncodedKeySpec spci = new X509EncodedKeySpec(y_bytes);
		return keyFactory.generatePublic(spci);
	}

	public static PrivateKey getPrivate(final byte[] x_bytes)
			throws InvalidKeySpecException
	{
		// Expects PKCS#8 bytes. Bytes the factory cannot parse raise an InvalidKeySpecException.
		final PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(
				x_bytes);
		return keyFactory.generatePrivate(encodedKeySpec);
	}

	public static KeyPair getKeyPair()
	{
		// Each call makes a new pair from the shared generator.
		return keyPairGenerator.genKeyPair();
	}
}
