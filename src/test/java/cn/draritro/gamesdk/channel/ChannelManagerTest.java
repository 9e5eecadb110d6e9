package cn.draritro.gamesdk.channel;

import static org.junit.Assert.assertEquals;

import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel adapter is chosen by the platform channel id in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

	@Test
	public void channelChosenById() throws Exception {
		String[][] ids = {{"8", "huawei"}, {"6", "dangle"}, {"20", "jinli"}, {"160", "douyin"}, {"161", "junhai"}, {"162", "daqin"}};
		for (String[] id : ids) {
			SdkTestEnv.meta("3KWAN_Platform_ChanleId", id[0]);
			ChannelManager manager = new ChannelManager(RuntimeEnvironment.getApplication(), new Config());
			assertEquals(id[0], id[1], manager.getChannelName());
		}
	}
}
