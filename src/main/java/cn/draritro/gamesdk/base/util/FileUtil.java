/*
 * Hashes the installed APK by streaming it through a MessageDigest and hex-encoding the digest.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the SDK.
 */
public class FileUtil {

	/**
	 * The MD5 (lowercase hex) of the installed APK file; "" when it cannot be read.
	 */
	public static String getApkMd5(Context context) {
		InputStream in = null;
		try {
			in = new FileInputStream(context.getApplicationInfo().sourceDir);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Reads 8 KB at a time, so the APK is never held in memory whole.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps two digits per byte and prints negative bytes unsigned, e.g. 0x0a as
				// 0a and -1 as ff, which makes 32 characters in all.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file or an I/O error, gives empty text instead of an
			// exception.
			return "";
		} finally {
			// Runs on every path; in stays null when opening the file failed.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
