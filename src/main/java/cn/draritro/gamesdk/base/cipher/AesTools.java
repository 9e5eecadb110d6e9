package cn.draritro.gamesdk.base.cipher;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-character key (AES-128, CBC, PKCS5 padding, the key's bytes as IV); the cipher
 * text travels as Base64 without line breaks.
 */
public class AesTools {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String content) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String content) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT));
        return new String(out, UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return cipher;
    }
}
