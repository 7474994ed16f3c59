/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text; HTTPUtils uses decrypt to unwrap encrypted responses.
 */
package com.velvabex.gametools.uitls;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String TAG = "AESUtil";

    public static String encrypt(String strToEncrypt, String aesKey) throws Exception {
        // The key string's UTF-8 bytes are the raw AES key, so they must come to 16, 24 or 32
        // bytes or init throws.
        SecretKeySpec secretKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    public static String decrypt(String strToDecrypt, String aesKey) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // encodeToString with DEFAULT wraps its output in lines, and decode with DEFAULT skips
        // those line breaks.
        byte[] decodedBytes = Base64.decode(strToDecrypt, Base64.DEFAULT);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes, "UTF-8");
    }
}
