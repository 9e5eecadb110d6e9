/*
 * Reads the app's first signing certificate, hashes it twice and asks the server to judge it.
 * verify runs getCertificate, then digest for MD5 and SHA-1, and hands both hex strings with the
 * action id to RequestApi.securityCheck. The answer is then mapped onto the PackageVerifyCallback.
 * When no certificate can be read, both hashes are empty strings and the request is still sent.
 */
package cn.draritro.gamesdk.fuse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.fuse.http.RequestApi;

import java.security.MessageDigest;

/**
 * 包体安全检测: sends the package's signing certificate (MD5 and SHA-1) to the SDK server's
 * security check. The server's code 0 passes; every other answer, no answer included, refuses.
 */
public class PackageVerifier {

	/**
	 * Created lazily by getInstance; the class keeps no other state, so every caller shares this
	 * one object.
	 */
	private static PackageVerifier instance;

	public static synchronized PackageVerifier getInstance() {
		if (instance == null) {
			instance = new PackageVerifier();
		}
		return instance;
	}

	public void verify(Context context, String actionId, final PackageVerifyCallback callback) {
		byte[] cert = getCertificate(context);
		String apkSign = digest("MD5", cert);
		String apkFingerprint = digest("SHA-1", cert);
		Logger.d(LogMode.INIT, "security check, apk_sign=" + apkSign);
		RequestApi.securityCheck(context, actionId, apkSign, apkFingerprint, new IRequestCallback() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				// Code 0 gives the answer's data to onSuccess; any other code passes the server's
				// message and that same code to onFailure.
				if (resultInfo.code == 0) {
					callback.onSuccess(resultInfo.data);
				} else {
					callback.onFailure(resultInfo.msg, resultInfo.code);
				}
			}
		});
	}

	private static byte[] getCertificate(Context context) {
		try {
			// GET_SIGNATURES returns the signatures the package was signed with; only the first
			// one is hashed.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				return signatures[0].toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception or an empty signature list ends here with zero bytes, which digest turns
		// into an empty string.
		return new byte[0];
	}

	private static String digest(String algorithm, byte[] bytes) {
		if (bytes.length == 0) {
			return "";
		}
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each hash byte becomes two lowercase hex digits, and the mask turns negative
				// bytes into 0 to 255: byte -1 gives "ff" and byte 10 gives "0a". MD5's 16 bytes
				// give 32 characters; SHA-1's 20 give 40.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
