/* Stand-in for the Huawei HMS game services SDK, which no registry serves: a player's real-name state and play time. */
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {

    private final String playerId;
    private final boolean isRealName;
    private final boolean isAdult;
    private final int playerDuration;

    public PlayerExtraInfo(String playerId, boolean isRealName, boolean isAdult, int playerDuration) {
        this.playerId = playerId;
        this.isRealName = isRealName;
        this.isAdult = isAdult;
        this.playerDuration = playerDuration;
    }

    public boolean getIsRealName() {
        return isRealName;
    }

    public boolean getIsAdult() {
        return isAdult;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getPlayerDuration() {
        return playerDuration;
    }
}
