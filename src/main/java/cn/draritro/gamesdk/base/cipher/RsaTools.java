/*
 * Wraps the JDK Cipher for RSA, takes keys as Base64 X.509 text and moves cipher bytes as Base64.
 * Each call parses the key again through toPublicKey and builds a new Cipher, so calls share no
 * state and can run from any thread.
 */
package cn.draritro.gamesdk.base.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the SDK server's public key (PKCS#1 v1.5 padding, Base64 text). The client encrypts
 * the request's AES key with it; the server encrypts the answer's AES key with its private half,
 * which decryptByPublicKey reads back.
 */
public class RsaTools {

    /** The SDK server's 1024-bit public key, X.509 (SubjectPublicKeyInfo), the Base64 body of its PEM. */
    public static final String RSA_PUBLIC_1024_X509_PEM = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3F541vf3Sk/Zm+8XP43QqKIJHMjPUqsEBGqqhLyv8C8SmgoRbkoLVRHo/MLZ164ej6nq2PCGmugjCxWNcy6TJJBRIrBjCHUr45RBeS2edu+CmPqRR8OnL6jn5Pa09EPTsq8Jxgh8VqCY8p/tLxCTutyzGI/S3hy1fJNXWGXaZuwIDAQAB";

    /**
     * The same transformation is used in both directions; the cipher mode alone decides which
     * padding check applies.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encryptByPublicKey(String data) throws Exception {
        return encryptByPublicKey(data, RSA_PUBLIC_1024_X509_PEM);
    }

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
        // A 1024-bit key with this padding holds at most 128 − 11 = 117 bytes per call. Data
        // longer than that in UTF-8 makes doFinal throw, while a 16-character AES key fits easily.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /** Reads what the server encrypted with its private key. */
    public static String decryptByPublicKey(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // This succeeds only for data encrypted with the matching private key; anything else fails
        // in doFinal with a padding error.
        cipher.init(Cipher.DECRYPT_MODE, toPublicKey(RSA_PUBLIC_1024_X509_PEM));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF_8);
    }

    private static PublicKey toPublicKey(String key) throws Exception {
        // Strips any -----BEGIN/END-----style armour lines and all whitespace, so both a bare
        // Base64 body and a full PEM block parse.
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] encoded = Base64.decode(body, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
