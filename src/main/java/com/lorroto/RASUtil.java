/*
 * Encrypts text with a fixed RSA public key and returns Base64. AdressManageActivity reverses its
 * JSON with Reversal before calling myEncrypted.
 */
package com.lorroto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption of request chunks with the server's public key. */
public class RASUtil {
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo. Only the holder of the matching private key can
     * decrypt the output.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGbcrZnPk0Pha3LaZiqo5NikBe7oKRL1yTFHu9BoeokEjyBVH0phoDF39PZuubF9IKf87kSMWnyUIiAK4xmw9svLg3jWZCXji3owPNay4D22rbzKHFYYDkNT5HoGKoBNJ8Aw0uuvWPr7N0wQWGkPfIquoO1IUc/hHWOOgMIe88xwIDAQAB";

    /** RSA/ECB/PKCS1Padding of the UTF-8 bytes of data, as Base64. */
    public static String myEncrypted(String data) throws Exception {
        // The key is parsed again on every call.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes at least 11 bytes, so the UTF-8 input may be at most the
        // modulus length minus 11. Longer data makes doFinal throw. NO_WRAP keeps the output on
        // one line for form fields.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String Reversal(String str) {
        // StringBuilder.reverse keeps surrogate pairs in order, so characters outside the BMP
        // survive reversal.
        return new StringBuilder(str).reverse().toString();
    }
}
