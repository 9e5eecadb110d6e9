/*
 * Stand-in for the Huawei HMS game services SDK, which no registry serves. The current player is
 * the locally signed-in HUAWEI ID account (level 1, a real-name verified adult); a GAMEBEGIN event
 * answers a new transactionId, a GAMEEND event answers its trace id. The player's extra info fails
 * (as without a network) while a test's own call has set offline.
 */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import org.json.JSONObject;

import java.util.UUID;

public class PlayersClient {

    /** Status code of a call made while no account is signed in. */
    public static final int NOT_SIGNED_IN = 1;
    /** Status code of a call made without a network. */
    public static final int NETWORK_ERROR = 7;
    private static boolean offline;

    public static void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    public Task<Player> getCurrentPlayer() {
        AuthHuaweiId account = HuaweiIdAuthManager.getSignedIn();
        if (account == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        String ts = String.valueOf(System.currentTimeMillis());
        return Task.forResult(new Player(account.getOpenId(), 1, ts, account.getOpenId() + "." + ts));
    }

    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        if (HuaweiIdAuthManager.getSignedIn() == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        if ("GAMEBEGIN".equals(eventType)) {
            try {
                return Task.forResult(new JSONObject().put("transactionId", UUID.randomUUID().toString()).toString());
            } catch (Exception e) {
                return Task.forException(e);
            }
        }
        return Task.forResult(eventId);
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        AuthHuaweiId account = HuaweiIdAuthManager.getSignedIn();
        if (account == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        if (offline) {
            return Task.forException(new ApiException(new Status(NETWORK_ERROR, null)));
        }
        return Task.forResult(new PlayerExtraInfo(account.getOpenId(), true, true, 0));
    }
}
