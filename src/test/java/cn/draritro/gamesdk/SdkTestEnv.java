/*
 * Test helpers around a real KKKGameSdk under Robolectric. start clears the singletons, sets the
 * channel id in the manifest meta-data, runs the SDKManager Application hooks and builds a
 * Cocos2dxActivity that SDKMgr then sees. The await family pumps the main looper until a condition
 * holds or 20 s pass, so asynchronous Volley answers can arrive. Recorder captures the game
 * callbacks, and loginWithRole chains init, sign-in and role login.
 */
package cn.draritro.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.FuseLoginStack;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.fuse.CommonSdkMangerImpl;
import cn.draritro.gamesdk.fuse.ReflectInvoker;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.server.SdkServer;

import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.quicksdk.SDKApplication;
import com.fenlaria.quicksdk.SDKManager;
import com.huawei.hms.iap.Iap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up for the SDK tests: the SDK's singletons survive between tests in one sandbox, so
 * each test starts from fresh ones, replays the Application hooks as SDKApplication runs them, and
 * gets a new game activity with the SDK server stand-in behind it.
 */
public class SdkTestEnv {

	/**
	 * Replaced by each call to server(); the await helpers and tests read it from here.
	 */
	public static SdkServer server;

	public static Cocos2dxActivity start(String channelId) throws Exception {
		// The server comes first, so the SDK points at it before any singleton is rebuilt.
		server();
		reset();
		Application app = RuntimeEnvironment.getApplication();
		meta("3KWAN_Platform_ChanleId", channelId);
		// Replays the Application hooks in the order an app runs them: attachBaseContext, then
		// onCreate.
		SDKManager.getInstance().onAppAttachBaseContext((SDKApplication) app, app.getBaseContext());
		SDKManager.getInstance().onAppCreate(app);
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// SDKMgr gets the new activity after setup, as the game activity's own onCreate would pass
		// it.
		SDKMgr.getInstance().onCreate(activity);
		return activity;
	}

	/**
	 * The SDK server stand-in, fresh, with the SDK pointed at it. It passes the package security check
	 * (15 s after each init) for the apk_sign the app sends: "", as Robolectric's package has no certificate.
	 */
	public static SdkServer server() {
		server = SdkServer.start();
		server.reset();
		server.apkSign = "";
		HostFuse.setBaseHost(server.baseUrl());
		return server;
	}

	/** Drops the SDK's singletons (game shell's SDKManager, KKKGameSdk, the channel manager, the user). */
	public static void reset() throws Exception {
		Iap.setPaid(false);
		// These fields are private, so they are cleared by reflection through setStatic.
		setStatic(KKKGameSdk.class, "instance", null);
		setStatic(ReflectInvoker.class, "manager", null);
		setStatic(SDKManager.class, "sManager", null);
		setStatic(CommonBackLoginInfo.class, "instance", null);
		CommonSdkMangerImpl.mInitBean = null;
		FuseLoginStack.lastLoginUserId = null;
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	/** Sets (or with null removes) one of the manifest's meta-data values. */
	public static void meta(String key, String value) {
		Context context = RuntimeEnvironment.getApplication();
		// Changes the package info Robolectric keeps for this app, so later reads of the manifest
		// meta-data see the change.
		android.os.Bundle metaData = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		if (value == null) {
			metaData.remove(key);
		} else {
			metaData.putString(key, value);
		}
	}

	private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		// A null target in Field.set means a static field.
		field.set(null, value);
	}

	/** Something to wait for, checked after each run of the main looper. */
	public abstract static class Until {
		public abstract boolean done() throws Exception;
	}

	/** Runs the main looper (Volley answers arrive there) until done, at most 20 s. */
	public static boolean await(Until until) throws Exception {
		// Deadline of 20 s wall time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs every task queued on the main looper before checking the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (until.done()) {
				return true;
			}
			// A short sleep lets background threads, such as network ones, make progress between
			// checks.
			Thread.sleep(10);
		}
		return false;
	}

	/** Runs the main looper for ms (for answers that must NOT come). */
	public static void idleFor(final long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		await(new Until() {
			@Override
			public boolean done() {
				// done only turns true after the time has passed, so await returns after about ms.
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Until the server's init answer has been handled (init, notices and update check done). */
	public static boolean awaitInit() throws Exception {
		return await(new Until() {
			@Override
			public boolean done() {
				// mInitBean is set once the SDK has handled the server's init answer; reset clears
				// it.
				return CommonSdkMangerImpl.mInitBean != null;
			}
		});
	}

	/** Until a call reached Lua whose text starts with prefix; returns the first such call. */
	public static String awaitLua(final String prefix) throws Exception {
		final String[] found = new String[1];
		// Returns null if no call matches within 20 s.
		await(new Until() {
			@Override
			public boolean done() {
				found[0] = luaCall(prefix);
				return found[0] != null;
			}
		});
		return found[0];
	}

	public static String luaCall(String prefix) {
		// Iterates under the list's lock and returns the first match, leaving it in the list.
		synchronized (Cocos2dxLuaJavaBridge.CALLS) {
			for (String call : Cocos2dxLuaJavaBridge.CALLS) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
		}
		return null;
	}

	/** Until the activity started a screen for a result (a channel's sign-in or pay screen). */
	public static ShadowActivity.IntentForResult awaitScreen(final Activity activity) throws Exception {
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		await(new Until() {
			@Override
			public boolean done() {
				// Takes the screen off the shadow's queue, so a later call sees only newer
				// screens.
				found[0] = shadowOf(activity).getNextStartedActivityForResult();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Until the latest toast starts with prefix. */
	public static boolean awaitToast(final String prefix) throws Exception {
		return await(new Until() {
			@Override
			public boolean done() {
				// Looks only at the latest toast, so an older one that matched does not count.
				String text = ShadowToast.getTextOfLatestToast();
				return text != null && text.startsWith(prefix);
			}
		});
	}

	/** Until the server got count requests to path. */
	public static boolean awaitRequests(final String path, final int count) throws Exception {
		return await(new Until() {
			@Override
			public boolean done() {
				// ">=" so that extra requests still count as reached.
				return server.requestsTo(path).size() >= count;
			}
		});
	}

	/** A game callback that keeps every result as "method(code,result)". */
	public static class Recorder implements KKKGameCallBack {
		/**
		 * Synchronized list, so the SDK's callbacks and the test's checks can use it from
		 * different threads.
		 */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void initOnFinish(int code, String result) { calls.add("init(" + code + "," + result + ")"); }
		public void loginOnFinish(int code, String result) { calls.add("login(" + code + "," + result + ")"); }
		public void reloginOnFinish(int code, String result) { calls.add("relogin(" + code + "," + result + ")"); }
		public void logoutOnFinish(int code, String result) { calls.add("logout(" + code + "," + result + ")"); }
		public void chargeOnFinish(int code, String result) { calls.add("charge(" + code + "," + result + ")"); }
		public void exitViewOnFinish(int code, String result) { calls.add("exit(" + code + "," + result + ")"); }
		/**
		 * Uses the function name itself instead of a fixed label.
		 */
		public void extendFunctionOnFinish(String func, String result) { calls.add(func + "(" + result + ")"); }

		/** Waits (bounded) until the game heard a result starting so; takes it off the list and returns it. */
		public String heard(final String prefix) throws Exception {
			final String[] found = new String[1];
			await(new Until() {
				@Override
				public boolean done() {
					synchronized (calls) {
						for (String call : calls) {
							if (call.startsWith(prefix)) {
								// Removing the match lets a second call with the same prefix wait
								// for a newer result. The return comes right after, so the loop
								// never continues over the changed list.
								calls.remove(call);
								found[0] = call;
								return true;
							}
						}
					}
					return false;
				}
			});
			// Fails the test with the list of calls heard so far.
			assertTrue("the game did not hear " + prefix + ", only " + calls, found[0] != null);
			return found[0];
		}
	}

	/**
	 * The game's usual start on the SDK: init, login through the channel's sign-in screen until the
	 * game hears loginOnFinish(0), then a role's login; returns that role.
	 */
	public static KKKGameRoleData loginWithRole(Activity activity, final Recorder game) throws Exception {
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setRate(10);
		info.setProductName("金币");
		sdk.init(activity, info, game);
		assertTrue(awaitInit());
		sdk.login(activity);
		// 1000 is the sign-in request code; the intent comes from the screen that login started.
		sdk.onActivityResult(1000, Activity.RESULT_OK, signInScreen(activity));
		assertTrue(await(new Until() {
			@Override
			public boolean done() {
				// Checks the text of the whole list, so a login(0, result anywhere in it counts.
				return game.calls.toString().contains("login(0,");
			}
		}));
		KKKGameRoleData role = new KKKGameRoleData();
		role.setServerId("s1");
		role.setServerName("one");
		role.setRoleId("r1");
		role.setRoleName("hero");
		role.setRoleLevel("3");
		role.setVipLevel("0");
		role.setUserMoney("10");
		role.setRoleCTime("1700000000");
		// Role login closes the chain; the role's ids match those in KKKGameSdkTest.chargeInfo.
		sdk.roleLogin(activity, role);
		return role;
	}

	/** Sign-in screen handed back as the channel SDK expects (the Huawei stand-in signs in at once). */
	public static Intent signInScreen(Activity activity) throws Exception {
		ShadowActivity.IntentForResult screen = awaitScreen(activity);
		// Null if no screen was started within the wait.
		return screen == null ? null : screen.intent;
	}
}
