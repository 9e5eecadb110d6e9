/*
 * Pins DataEnCoderUtil.encode. Each UTF-8 byte is added to the matching key character and written
 * as "%" plus the decimal sum, for example 'a' 97 + 'w' 119 = %216.
 */
package com.fenlaria.airfight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataEnCoderUtilTest {

	@Test
	public void eachUtf8ByteIsAddedToTheRepeatingKey() {
		// 'a' (97) + 'w' (119); the key "www.placeholder.example" starts again after 23 bytes
		assertEquals("%216%216", DataEnCoderUtil.encode("aa"));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			text.append('a');
		}
		String encoded = DataEnCoderUtil.encode(text.toString());
		// The 24th 'a' lines up with the key's first character again, so it also gives 216.
		assertEquals("%216", encoded.substring(encoded.lastIndexOf('%')));
		// a two-byte character is encoded byte by byte: 0xC3 + 'w', 0xA9 + 'w'
		assertEquals("%314%288", DataEnCoderUtil.encode("\u00e9"));
	}
}
