/*
 * Keeps successful logins in a static map keyed by user id, guarded by the class lock. Putting
 * again under the same id replaces the entry and points lastLoginUserId at it. Entries without a
 * user id are ignored, and reads go through CommonBackLoginInfo.copyNew.
 */
package cn.draritro.gamesdk.base.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The users that logged in successfully in this run, by user id, and the last of them. A failed
 * login may restore the last one.
 */
public class FuseLoginStack {

	public static String lastLoginUserId;

	private static Map<String, CommonBackLoginInfo> loginInfos = new HashMap<String, CommonBackLoginInfo>();

	public static synchronized void putLoginInfo(CommonBackLoginInfo loginInfo) {
		if (loginInfo == null || loginInfo.userId == null) {
			return;
		}
		loginInfos.put(loginInfo.userId, loginInfo);
		lastLoginUserId = loginInfo.userId;
	}

	/**
	 * A copy of the stored login, or null if that user did not log in.
	 */
	public static synchronized CommonBackLoginInfo getLoginInfo(String userId) {
		if (userId == null) {
			return null;
		}
		return CommonBackLoginInfo.copyNew(loginInfos.get(userId));
	}
}
