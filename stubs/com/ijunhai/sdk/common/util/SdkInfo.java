/* Stand-in for the Junhai SDK, which no registry serves: the game's ids, read from the app's meta-data "JH_GAME_ID" at ChannelInterface.init. */
package com.ijunhai.sdk.common.util;

public class SdkInfo {
	private static final SdkInfo instance = new SdkInfo();
	private String gameId = "";

	public static SdkInfo getInstance() {
		return instance;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId == null ? "" : gameId;
	}
}
