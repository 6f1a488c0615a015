package com.dratetia.support.clutils.helper;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher for the host config that the host endpoint sends Base64-encoded (AES/ECB/PKCS5Padding).
 * The maker's key is not in the sources: this key is the one the local server encrypts with.
 */
public final class CipherHelper {

    private static final byte[] KEY = "local-host-key16".getBytes(Charset.forName("UTF-8"));

    private CipherHelper() {
    }

    /**
     * A cipher ready to decrypt, or null when the platform has none.
     */
    public static Cipher getDecryptCipher() {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
