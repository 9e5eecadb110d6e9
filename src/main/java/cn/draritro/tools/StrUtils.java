/*
 * Two string helpers: one forces a string to an exact length, the other makes random strings from
 * 62 letters and digits using SecureRandom.
 */
package cn.draritro.tools;

import java.security.SecureRandom;

public class StrUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * The text cut or filled with '0' at its end to exactly that length.
     */
    public static String getStringAppendLength(String str, int length) {
        // Null becomes "" and so comes out as all '0's. For example, "abc" with length 5 gives
        // "abc00", and "abcdef" with length 4 gives "abcd".
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        if (sb.length() > length) {
            sb.setLength(length);
        }
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * Random letters and digits.
     */
    public static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each index evenly from 0 to 61; a length of 0 or less gives "".
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
