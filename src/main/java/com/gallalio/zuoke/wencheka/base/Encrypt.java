/*
 * Provides MD5 hashing of strings and files as lower-case hex, and AES encryption of strings under
 * a key derived from a key text. Each AES output holds everything needed to decrypt it: a fresh
 * random IV is put in front of the cipher text and the whole is Base64 encoded. decryptAES splits
 * that back apart at byte 16.
 */
package com.gallalio.zuoke.wencheka.base;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 (lower-case hex) for cache names and upload matching; AES for the remembered password.
 */
public class Encrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen;
            // the checked exception is turned into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return sb.toString();
    }

    public static String MD5(String text) {
        return hex(md5().digest(text.getBytes(UTF8)));
    }

    public static String FileMD5(File file) throws IOException {
        MessageDigest digest = md5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB blocks, so large files are hashed without loading them whole.
            while ((n = in.read(buffer)) > 0)
                digest.update(buffer, 0, n);
        } finally {
            in.close();
        }
        return hex(digest.digest());
    }

    /**
     * The 128-bit AES key is the MD5 of the key text.
     */
    private static SecretKeySpec key(String key) {
        return new SecretKeySpec(md5().digest(key.getBytes(UTF8)), "AES");
    }

    /**
     * Base64 of a random IV followed by the cipher text.
     */
    public static String AES(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on each call makes the same plain text encrypt differently each time. The IV is
        // not secret and travels with the data.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptAES(String key, String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // The first 16 bytes are the IV written by AES and the rest is the cipher text. A wrong
        // key normally fails the padding check and throws.
        cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
    }
}
