/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding. One fixed key is used for
 * outgoing request bodies and another for locally stored values and replies. Each encryption draws
 * a fresh random 16-byte IV and returns Base64 of the IV followed by the ciphertext; decryption
 * splits that layout apart again. Only the local key has a decrypt method, and it returns its
 * input unchanged when the input is not valid ciphertext.
 */
package com.dorvilin.lavo.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC: encrypt 用于发往服务器的请求体, encryptLocal/decryptLocal 用于本地保存的密码和服务器的http回复.
 * 密文为 Base64(16字节IV + 密文).
 */
public class AESEncryptor {

    private static final byte[] SERVER_KEY = {
            0x74, 0x6F, 0x4C, 0x1c, 0x7B, 0x5B, 0x06, 0x21, 0x5D, 0x18, 0x4b, 0x38, 0x57, 0x04, 0x4C, 0x79};
    private static final byte[] LOCAL_KEY = {
            0x52, 0x0B, 0x27, 0x04, 0x45, 0x22, 0x4D, 0x2B, 0x14, 0x0a, 0x7D, 0x3E, 0x20, 0x22, 0x34, 0x52};

    public static String encrypt(String text) {
        return encrypt(SERVER_KEY, text);
    }

    public static String encryptLocal(String text) {
        return encrypt(LOCAL_KEY, text);
    }

    /** Returns the input itself when it is not ciphertext (e.g. "Network Anomaly"). */
    public static String decryptLocal(String text) {
        return decrypt(LOCAL_KEY, text);
    }

    private static String encrypt(byte[] key, String text) {
        try {
            // A new random IV on each call makes the same text encrypt to different output every
            // time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + data.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(data, 0, out, 16, data.length);
            return java.util.Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(byte[] key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = java.util.Base64.getDecoder().decode(text.trim());
            // Real output is one IV block plus at least one padded block, so at least 32 bytes and
            // a multiple of 16. For example, a 5-byte text pads to 16 bytes, giving 32 in all.
            if (in.length < 32 || in.length % 16 != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or broken padding all fall back to returning the original
            // text.
            return text;
        }
    }
}
