/*
 * Holds one random UUID for the current action and replaces it on reset. Both accessors are
 * synchronized, so a reader on another thread sees the newest id.
 */
package cn.draritro.gamesdk.base.track;

import java.util.UUID;

/**
 * The id of the player's current action (init, a login, a charge): log entries and reports made
 * for one action share it. resetActionId starts a new action.
 */
public class ActionIDUtils {

	private static String actionId = UUID.randomUUID().toString();

	public static synchronized String getActionID() {
		return actionId;
	}

	public static synchronized void resetActionId() {
		actionId = UUID.randomUUID().toString();
	}
}
