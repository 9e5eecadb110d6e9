/*
 * Runs the game's start-up end to end under Robolectric. It starts a local SdkServer and points
 * HostFuse at it, launches the package's launcher activity and then the activity that one starts.
 * It then plays the scripts' side through SDKBridge: login, two role reports, a payment and exit.
 * Every wait works the same way: pump the main looper in idle rounds and poll a condition (the
 * init answer, a screen started for a result, a Lua call name) for up to 60 rounds. The run prints
 * what reached the server and Lua instead of asserting on it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.draritro.gamesdk.fuse.CommonSdkMangerImpl;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.server.SdkServer;

import com.fenlaria.quicksdk.SDKBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the game as Android would, on the SDK server stand-in, and plays the game
 * scripts' part through the quicksdk SDKBridge. Run it with `mvn test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		SdkServer server = SdkServer.start();
		// The base host is set before any activity is built, so everything the launch triggers
		// already sees the local server's URL.
		HostFuse.setBaseHost(server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		// Granted before launch, so a check of this permission passes without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so whatever the launcher
		// starts during those steps is already recorded.
		Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		System.out.println("launched " + launcher.getClass().getName());
		// This is null if the launcher started nothing; activityClass would then fail with a
		// NullPointerException.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(activityClass(next), next).setup().get();
		System.out.println("opened " + game.getClass().getName());
		saveScreen(game, "target/screen.png");
		// One idle() round takes at least 20 × 25 ms = 500 ms, so this waits about 30 s at most
		// for mInitBean to be filled.
		for (int i = 0; i < 60 && CommonSdkMangerImpl.mInitBean == null; i++) {
			idle();
		}
		System.out.println("SDK init answered: " + (CommonSdkMangerImpl.mInitBean != null));

		SDKBridge.doLogin();
		// Login opens a channel screen for a result; answering RESULT_OK plays a successful
		// sign-in.
		answerScreen(game, Activity.RESULT_OK);
		awaitLua("onSDKLoginSuccessNew");

		String role = "{\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"1\",\"server_id\":\"s1\","
				+ "\"server_name\":\"one\",\"vip_level\":\"0\",\"balance\":\"0\",\"cr_time\":\"1700000000\","
				+ "\"role_score\":\"100\",\"union_name\":\"\",\"union_id\":\"\"}";
		// The same role JSON is sent under two type codes, 2 and then 1.
		SDKBridge.doSubmitData(2, role);
		SDKBridge.doSubmitData(1, role);
		idle();
		System.out.println("role reports at the server: " + server.roleReports.size());

		SDKBridge.doRealPay(1, 6.0f, "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverName\":\"one\","
				+ "\"sRechid\":\"gold60\",\"roleLevel\":\"1\",\"vipLevel\":\"0\",\"balance\":\"0\",\"unionName\":\"\"}", "order-1");
		answerScreen(game, Activity.RESULT_OK);
		idle();
		System.out.println("orders at the server: " + server.orders);

		System.out.println("doExitGame -> " + SDKBridge.doExitGame());
		idle();
		System.out.println("calls that reached Lua: " + Cocos2dxLuaJavaBridge.CALLS);
	}

	/**
	 * This throws if the intent has no component, or a ClassCastException if the named class is
	 * not an Activity.
	 */
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void idle() throws InterruptedException {
		// The short sleeps let background threads, such as the SDK's init thread, post work that
		// the next idle() then runs.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** The player finishes the channel's screen (sign-in, pay) that the SDK opened for a result. */
	private static void answerScreen(Activity game, int resultCode) throws InterruptedException {
		ShadowActivity.IntentForResult screen = null;
		// A recorded entry with a negative request code came from a plain start, so the loop reads
		// on past it; it only idles when nothing is recorded. If 60 tries find nothing, the next
		// line fails with a NullPointerException.
		for (int i = 0; i < 60 && (screen == null || screen.requestCode < 0); i++) {
			screen = shadowOf(game).getNextStartedActivityForResult();
			if (screen == null) {
				idle();
			}
		}
		System.out.println("player answers " + screen.intent.getAction());
		SDKBridge.onActivityResult(game, screen.requestCode, resultCode, screen.intent);
	}

	private static void awaitLua(String function) throws InterruptedException {
		// The name is matched with its opening parenthesis in the text of CALLS; on timeout the
		// method simply returns.
		for (int i = 0; i < 60 && !Cocos2dxLuaJavaBridge.CALLS.toString().contains(function + "("); i++) {
			idle();
		}
	}

	/** Draws the window on top (a dialog, or else the activity) to a PNG. */
	private static void saveScreen(Activity activity, String path) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		// The floor of 1 keeps createBitmap from rejecting a zero size when the view has not been
		// laid out; such a view yields a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + file.getAbsolutePath());
	}
}
