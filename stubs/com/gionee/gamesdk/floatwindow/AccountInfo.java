/* Stand-in for the Jinli (Gionee) game SDK, which no registry serves: the signed-in account. */
package com.gionee.gamesdk.floatwindow;

public class AccountInfo {
	public String mUserId;
	public String mPlayerId;
	public String mNickName;
	public String mToken;
}
