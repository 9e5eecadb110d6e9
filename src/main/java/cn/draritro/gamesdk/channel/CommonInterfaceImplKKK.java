/*
 * Maps a platform channel id to a new adapter instance, one per call.
 */
package cn.draritro.gamesdk.channel;

import android.content.Context;

import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.channel.impl.DaQinSdkChannel;
import cn.draritro.gamesdk.channel.impl.DangleSdkChannel;
import cn.draritro.gamesdk.channel.impl.DouyinSdkChannel;
import cn.draritro.gamesdk.channel.impl.HuaweiChannel;
import cn.draritro.gamesdk.channel.impl.JinliChannel;
import cn.draritro.gamesdk.channel.impl.JunhaiChannel;

/**
 * Picks the channel adapter by the platform channel id (manifest meta-data
 * 3KWAN_Platform_ChanleId). Huawei, Dangle and Jinli fetch their own orders, so their ids are in
 * the list CommonSdkMangerImpl.doCharge hands to the channel's getOrderId.
 */
public class CommonInterfaceImplKKK {

	public static final int HUAWEI = 8;
	public static final int DANGLE = 6;
	public static final int JINLI = 20;
	public static final int DOUYIN = 160;
	public static final int JUNHAI = 161;
	public static final int DAQIN = 162;

	/**
	 * The adapter for the id, or null for an id no adapter has.
	 */
	public static CommonInterface initImpl(Context context, int platformChannelId) {
		// E.g. the manifest value 160 gives a DouyinSdkChannel; unknown ids, including 0 from a
		// missing value, fall through to default.
		switch (platformChannelId) {
			case HUAWEI:
				return new HuaweiChannel();
			case DANGLE:
				return new DangleSdkChannel();
			case JINLI:
				return new JinliChannel();
			case DOUYIN:
				return new DouyinSdkChannel();
			case JUNHAI:
				return new JunhaiChannel();
			case DAQIN:
				return new DaQinSdkChannel();
			default:
				Logger.e("no channel adapter for platform channel id " + platformChannelId);
				// The caller must handle null, because no adapter exists for this id.
				return null;
		}
	}
}
