package cn.draritro.gamesdk.base.entity;

/**
 * Extra data for a channel's login call. ChannelManager passes none (null).
 */
public class SdkLoginInfo {
}
