package cn.draritro.gamesdk.base.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.server.SdkServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tracking event goes to the server's track URL with the common parameters (read from the
 * manifest's meta-data, the channel id being the shell's own 3KWAN_Platform_ChanleId) and the
 * last role's parameters, as RequestApi.init2 registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackManagerTest {

	@Test
	public void eventReachesTheServerWithCommonAndRoleParameters() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkServer server = SdkServer.start();
		server.reset();
		HostFuse.setBaseHost(server.baseUrl());
		for (String name : new String[]{"initialized", "params"}) {
			Field field = CommonParamMap.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("initialized") ? (Object) false : null);
		}
		CommonParamMap.init(app);
		RequestApi.init2(app, new Config());
		KKKGameRoleData role = new KKKGameRoleData();
		role.setServerId("s1");
		role.setRoleId("r7");
		RequestApi.fetchRoleInfo(app, role, null);

		EventTrackManager.getInstance().invokeTrackEvent(app, 3, 30001, "600", null);

		JSONObject event = null;
		for (int i = 0; i < 100 && event == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (server.trackedEvents) {
				for (JSONObject sent : server.trackedEvents) {
					if (sent.optInt("event_id") == 30001) {
						event = sent;
					}
				}
			}
			if (event == null) {
				Thread.sleep(100);
			}
		}
		assertNotNull("no event reached the server", event);
		assertEquals(3, event.getInt("event_type"));
		assertEquals("[\"600\",\"\"]", event.getJSONArray("event_params").toString());
		assertEquals("r7", event.getJSONObject("role_info").getString("role_id"));
		JSONObject common = event.getJSONObject("common");
		assertEquals("8", common.getString("channel_id"));
		assertEquals("1001", common.getString("game_id"));
		assertEquals("2001", common.getString("package_id"));
		assertEquals(0, common.getInt("is_majia"));
		assertEquals(0, common.getInt("is_h5_sdk"));
		assertEquals(ActionIDUtils.getActionID(), common.getString("action_id"));
	}
}
