/*
 * Turns a Base64-encoded X.509 public key into an RSA PublicKey and encrypts bytes with it in one
 * block.
 */
package com.dorvilin.lavo.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（网关下发的公钥，Base64 编码的 X.509）
 */
public class RSAUtil {

    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = android.util.Base64.decode(publicKeyStr, android.util.Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        // PKCS#1 padding takes 11 bytes of the block, so a 2048-bit key encrypts at most 245
        // bytes; longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
