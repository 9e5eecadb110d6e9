/* Stand-in for the Jinli (Gionee) SDK's string tool, which no registry serves: random strings for nonces. */
package com.jinli.util;

import java.util.UUID;

public class StringUtil {
	/** 32 random hex characters. */
	public static String randomStr() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
