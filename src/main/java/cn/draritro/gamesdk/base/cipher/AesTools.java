/*
 * Encrypts and decrypts strings through AesUtil.cipher, converting text as UTF-8 and cipher bytes
 * as Base64. encrypt writes Base64 with NO_WRAP; decrypt reads it with DEFAULT flags, which also
 * accepts wrapped input. A wrong key or damaged input makes doFinal throw.
 */
package cn.draritro.gamesdk.base.cipher;

import android.util.Base64;

import cn.draritro.tools.AesUtil;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

/**
 * AES with a 16-character key (AES-128, CBC, PKCS5 padding, the key's bytes as IV); the cipher
 * text travels as Base64 without line breaks.
 */
public class AesTools {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String content) throws Exception {
        byte[] out = AesUtil.cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String content) throws Exception {
        byte[] out = AesUtil.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT));
        return new String(out, UTF_8);
    }
}
