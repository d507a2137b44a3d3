/*
 * Static helpers that sign text with a private key and check such signatures with a public key,
 * both using the algorithm named by the class constant. The text is turned into bytes with the
 * platform default charset, so signing and checking must run under the same charset. sign returns
 * hex text, but verify takes raw bytes, so a stored signature must first go back through
 * ByteHex.convert(String).
 */
package com.normenix.license;

import com.normenix.util.ByteHex;
import com.normenix.util.security.KeyUtil;

import java.security.GeneralSecurityException;
import java.security.Signature;

public class SignatureUtil {
    private SignatureUtil() {
    }

    public static String sign(String text, byte[] key)
            throws GeneralSecurityException {
        Signature sig = Signature.getInstance(algorithm);
        sig.initSign(KeyUtil.getPrivate(key));
        sig.update(text.getBytes());

        byte[] signature = sig.sign();
        
        return ByteHex.convert(signature);
    }

    public static boolean verify(String text, byte[] signature, byte[] key)
            throws GeneralSecurityException {
        Signature sig = Signature.getInstance(algorithm);
        sig.initVerify(KeyUtil.getPublic(key));
        sig.update(text.getBytes());

        return sig.verify(signature);
    }

    private static final String algorithm = "";
}
