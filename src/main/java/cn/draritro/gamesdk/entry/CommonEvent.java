package cn.draritro.gamesdk.entry;

/**
 * Event ids the game reports through KKKGameSdk.onEvent (sent to the APM data SDK).
 */
public class CommonEvent {

	/** before the game starts the SDK's init */
	public static final String SDK_EVENT_GAME_INIT_BEFORE = "sdk_event_game_init_before";

	/** the game's own init is done */
	public static final String SDK_EVENT_GAME_INIT_OK = "sdk_event_game_init_ok";
}
