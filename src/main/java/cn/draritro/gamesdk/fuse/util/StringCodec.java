/*
 * Encodes text as UTF-8 bytes in Base64 and decodes it back. The pair round-trips, so
 * decode(encode(s)) returns s for any string.
 */
package cn.draritro.gamesdk.fuse.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * How the SDK stores text in its preferences: UTF-8 in Base64, read back as it was saved.
 */
public class StringCodec {

	public static String encode(String text) {
		// NO_WRAP keeps the whole value on one line, so no line breaks end up in the stored
		// preference.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Text that is not Base64 gives "", which the JSON readers then refuse.
	 */
	public static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
