/*
 * Encrypts text with an RSA public key given as PEM or bare Base64 on a background thread, and
 * hands the Base64 result or the exception back on the main thread. Input longer than one RSA
 * block is split, each piece is encrypted on its own, and the ciphertexts are joined in order.
 */
package com.velvabex.gametools.uitls;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class RSAEncryptor {
    private static final String TAG = "RSAEncryptor";
    /**
     * One worker thread runs encryptions one at a time in the order they were submitted.
     */
    private static final Executor BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface EncryptionCallback {
        void onSuccess(String result);

        void onError(Exception e);
    }

    // 移除公钥的头尾标识
    private static String removePemHeaders(String publicKey) {
        // Strips the PEM marker lines and all whitespace, so a full PEM block and bare Base64
        // decode the same way.
        return publicKey
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s+", "");
    }

    // 从 Base64 字符串转换为公钥
    public static PublicKey getPublicKeyFromBase64(String publicKeyBase64) throws Exception {
        byte[] keyBytes = Base64.decode(removePemHeaders(publicKeyBase64), Base64.DEFAULT);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, the form PEM public
        // keys carry.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(keySpec);
    }

    // 分块加密超过单块长度的数据
    private static byte[] encryptLargeText(Cipher cipher, byte[] data) throws Exception {
        // PKCS#1 padding takes 11 bytes per block: with a 2048-bit key getOutputSize gives 256, so
        // each block holds 245 bytes, and 600 input bytes become blocks of 245, 245 and 110 that
        // produce 768 bytes of ciphertext.
        int blockSize = cipher.getOutputSize(0) - 11;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int offset = 0;
        while (offset < data.length) {
            int length = Math.min(blockSize, data.length - offset);
            byte[] encryptedBlock = cipher.doFinal(data, offset, length);
            outputStream.write(encryptedBlock);
            offset += blockSize;
        }
        return outputStream.toByteArray();
    }

    // 异步加密方法
    public static void encryptWithExecutor(String text, String publicKeyPem, EncryptionCallback callback) {
        BACKGROUND_EXECUTOR.execute(() -> {
            try {
                // 在后台线程执行加密操作
                PublicKey publicKey = getPublicKeyFromBase64(publicKeyPem);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                byte[] inputData = text.getBytes(StandardCharsets.UTF_8);
                // Input that fits one block skips the loop and is encrypted with a single doFinal.
                int maxBlockSize = cipher.getOutputSize(0) - 11;

                byte[] encryptedData;
                if (inputData.length > maxBlockSize) {
                    encryptedData = encryptLargeText(cipher, inputData);
                } else {
                    encryptedData = cipher.doFinal(inputData);
                }

                // 使用 Base64 编码后返回结果
                String encryptedBase64 = Base64.encodeToString(encryptedData, Base64.DEFAULT);

                // 在主线程回调结果
                MAIN_HANDLER.post(() -> callback.onSuccess(encryptedBase64));
            } catch (Exception e) {
                Logger.d(TAG, "Fail:%s", e.getMessage());
                // 在主线程回调错误
                MAIN_HANDLER.post(() -> callback.onError(e));
            }
        });
    }

}
