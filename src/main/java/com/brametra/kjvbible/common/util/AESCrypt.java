/*
 * Encrypts strings with AES under a key derived from a password. The constructor hashes the
 * password once into the key. Each encrypt call builds a fresh cipher with that key, encrypts the
 * UTF-8 bytes and returns Base64.
 */
package com.brametra.kjvbible.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding; the key is the SHA-256 hash of the password.
 */
public class AESCrypt {

    private final SecretKeySpec mKey;

    public AESCrypt(String password) throws Exception {
        // SHA-256 always yields 32 bytes, so any password gives a 256-bit AES key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        mKey = new SecretKeySpec(key, "AES");
    }

    /**
     * Returns the cipher text as Base64, without line breaks.
     */
    public String encrypt(String message) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(new byte[16]));
        return Base64.encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
