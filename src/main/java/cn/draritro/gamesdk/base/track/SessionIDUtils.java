/*
 * A random UUID made once when the class loads and never replaced for the rest of the process.
 */
package cn.draritro.gamesdk.base.track;

import java.util.UUID;

/**
 * One id for the whole run of the game (the run log's trace_id).
 */
public class SessionIDUtils {

	private static final String SESSION_ID = UUID.randomUUID().toString();

	public static String getSessionID() {
		return SESSION_ID;
	}
}
