/*
 * Four fixed labels; NONE is passed where an entry or a request carries no label, e.g. the track
 * posts.
 */
package cn.draritro.gamesdk.base.util.log;

/**
 * The SDK job a log entry belongs to; RunLogManager sends it lowercased as the entry's log_label
 * (NONE sends no label).
 */
public enum LogMode {
	NONE,
	INIT,
	LOGIN_REGISTER,
	PAY
}
