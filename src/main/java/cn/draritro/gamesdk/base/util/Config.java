/*
 * Holds one Constants instance, created along with the Config; the field and the getter give the
 * same object.
 */
package cn.draritro.gamesdk.base.util;

/**
 * The SDK's run settings, shared by the manager, the channel and the requests.
 */
public class Config {

	public Constants constants = new Constants();

	public Constants getConstants() {
		return constants;
	}
}
