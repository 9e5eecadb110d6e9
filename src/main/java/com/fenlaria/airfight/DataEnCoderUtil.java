/*
 * Encodes text as a run of "%"-prefixed decimal sums, each one a UTF-8 byte of the text plus the
 * key byte at the same index modulo the key length.
 */
package com.fenlaria.airfight;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class DataEnCoderUtil {
	private static final Pattern PATTERN = Pattern.compile("\\d+");
	private static final String KEY = "www.placeholder.example";

	public static String encode(String text) {
		try {
			byte[] textByte = text.getBytes("utf-8");
			byte[] keyByte = KEY.getBytes();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < textByte.length; i++) {
				// 每个字节与密钥对应字节相加，以"%"分隔输出十进制值
				sb.append("%"
						+ ((0x00ff & textByte[i]) + (0x00ff & keyByte[i
								% keyByte.length])));
			}
			text = sb.toString();
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported, the method returns the original text unchanged.
			e.printStackTrace();
		}
		return text;
	}
}
