/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns unwrapped Base64, using the
 * key bytes as both key and IV, so the key must be 16, 24 or 32 bytes.
 */
package feedback.webview;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    // 密钥同时用作初始向量
    public static String encrypt(String key, String content) {
        try {
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a key of another length or a null argument, is printed and
            // turned into a null result that callers must check.
            return null;
        }
    }
}
