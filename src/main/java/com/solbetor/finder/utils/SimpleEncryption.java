package com.solbetor.finder.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a text with a key derived (SHA-256, first 16 bytes) from a passphrase; the
 * result is Base64 text.
 */
public abstract class SimpleEncryption {

    public static String encrypt(String text, String passphrase) throws Exception {
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(String.valueOf(passphrase).getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), false);
    }
}
