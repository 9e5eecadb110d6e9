/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode through one shared cipher factory. The
 * same key bytes serve as both key and IV, so a given text and key always give the same cipher
 * text. Encryption failures are printed and turned into null, while decryption failures return
 * null quietly.
 */
package cn.draritro.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with the 16-char key as key and IV; the cipher text is Base64 without line breaks.
 */
public class AesUtil {

    /**
     * The encrypted text, or null when the key is unusable.
     */
    public String getEncString(String text, String key) {
        try {
            // The IV must be 16 bytes, so only keys whose UTF-8 form is exactly 16 bytes work. A
            // 16-letter ASCII key works, but 16 Chinese characters make 48 bytes, init throws, and
            // null is returned.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The plain text, or null when the text was not made with this key (damaged or foreign data).
     */
    public String getDesString(String text, String key) {
        try {
            // Bad Base64, a null text or a padding error after decrypting with the wrong key all
            // end in the catch, which returns null without printing anything.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new Cipher is created on every call, so nothing is shared between calls and no reuse order
     * is needed.
     */
    public static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
