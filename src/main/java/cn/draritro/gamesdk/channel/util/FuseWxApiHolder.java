package cn.draritro.gamesdk.channel.util;

import cn.draritro.gamesdk.base.inter.IWXApi;

/**
 * Where a channel's WeChat entry finds the SDK's share callback (set by ChannelManager.setFuseWxApi).
 */
public class FuseWxApiHolder {

	public static IWXApi wxApi;
}
