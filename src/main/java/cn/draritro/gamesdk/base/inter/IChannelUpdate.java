/*
 * Callback with one method that receives a single string value.
 */
package cn.draritro.gamesdk.base.inter;

public interface IChannelUpdate {

	void channelUpdate(String value);
}
