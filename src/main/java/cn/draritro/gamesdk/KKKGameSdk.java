/*
 * The game's single entry point to the SDK: a lazily created singleton that forwards each call to
 * one CommonSdkMangerImpl. That manager is built with a fresh Config from the first context that
 * reaches it. Most methods build the manager on demand. onActivityResult, onConfigurationChanged,
 * onNewIntent, onWindowFocusChanged and checkBindPhoneState act only once it exists, so before any
 * other call they do nothing. init splits work across two threads, and checkPermission stands on
 * its own, using a fragment with no view to ask for permissions and report back.
 */
package cn.draritro.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.fuse.CommonSdkMangerImpl;
import cn.draritro.tools.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the SDK: one shared instance over one CommonSdkMangerImpl. The manager is
 * built, with its Config, by the first call that needs it (the Application's attachBaseContext
 * when the game's Application hands it on, otherwise init).
 */
public class KKKGameSdk {

	/**
	 * Created on first use and never cleared, so the whole process shares it.
	 */
	private static KKKGameSdk instance;

	/**
	 * Built once; later contexts passed to getManager are ignored for construction.
	 */
	private CommonSdkMangerImpl manager;

	public static synchronized KKKGameSdk getInstance() {
		if (instance == null) {
			instance = new KKKGameSdk();
		}
		return instance;
	}

	/**
	 * Synchronized so that two threads calling at once cannot build two managers.
	 */
	private synchronized CommonSdkMangerImpl getManager(Context context) {
		if (manager == null) {
			manager = new CommonSdkMangerImpl(context, new Config());
		}
		return manager;
	}

	/**
	 * From the Application's attachBaseContext: the channel's application-level set-up.
	 */
	public void attachBaseContext(Application application, Context base) {
		// The manager is built from the application rather than base, even at this early stage.
		getManager(application).attachBaseContext(application, base);
	}

	/**
	 * From the Application's onCreate.
	 */
	public void initApplication(Application application) {
		getManager(application).initApplication(application);
	}

	/**
	 * The channel's init runs on the UI thread, then the SDK's own init (server, notices,
	 * tracking) on a thread of its own. The game hears the result in initOnFinish.
	 */
	public void init(final Activity activity, final KKKGameInitInfo initInfo, final KKKGameCallBack callBack) {
		final CommonSdkMangerImpl sdk = getManager(activity);
		// runOnUiThread runs at once when init is already called on the UI thread. The kkk-init
		// thread is started only after initChannelSdk returns, so channel init always comes before
		// the SDK's own init.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk.initChannelSdk(activity, initInfo, callBack);
				new Thread(new Runnable() {
					@Override
					public void run() {
						sdk.initSdk(activity, initInfo, callBack);
					}
				}, "kkk-init").start();
			}
		});
	}

	public void login(Activity activity) {
		getManager(activity).login(activity);
	}

	public void reLogin(Activity activity) {
		getManager(activity).reLogin(activity);
	}

	public void charge(Activity activity, KKKGameChargeInfo chargeInfo) {
		getManager(activity).charge(activity, chargeInfo);
	}

	public void roleLogin(Activity activity, KKKGameRoleData roleData) {
		getManager(activity).roleLogin(activity, roleData);
	}

	public void roleCreate(Activity activity, KKKGameRoleData roleData) {
		getManager(activity).roleCreate(activity, roleData);
	}

	public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
		getManager(activity).roleLevelUpdate(activity, roleData);
	}

	public boolean hasExitView(Activity activity) {
		return getManager(activity).hasExitView(activity);
	}

	public boolean showExitView(Activity activity) {
		return getManager(activity).showExitView(activity);
	}

	public void showPersonView(Activity activity) {
		getManager(activity).showPersonView(activity);
	}

	public boolean checkBindPhoneState() {
		// Answers false before the manager exists, and does not create it.
		return manager != null && manager.checkBindPhoneState();
	}

	public void openBindPhonePage(Activity activity, KKKCallback callback) {
		getManager(activity).openBindPhonePage(activity, callback);
	}

	public void openRealNamePage(Context context, Integer showCloseBut) {
		getManager(context).openRealNamePage(context, showCloseBut);
	}

	public Object extendFunctionExecute(Activity activity, String func, String param) {
		return getManager(activity).extendFunctionExecute(activity, func, param);
	}

	/**
	 * For the functions that answer through a callback (share, getAgreementConfig,
	 * playFuseVideoAd, callQuXuanFunc ...).
	 */
	public Object extendFunctionExecute(Activity activity, String func, String param, Object callback) {
		return getManager(activity).extendFunctionExecute(activity, func, param, callback);
	}

	public int getDeployId(Context context) {
		return getManager(context).getDeployId(context);
	}

	public String getPackageId(Context context) {
		return getManager(context).getPackageId(context);
	}

	public void onEvent(Context context, String eventId, Map<String, String> extendMapInfo) {
		getManager(context).onEvent(context, eventId, extendMapInfo);
	}

	/**
	 * Asks the user for the permissions not yet granted, then reports which of the asked
	 * permissions are granted and which denied. With all granted it reports at once.
	 */
	public void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack) {
		List<String> missing = new ArrayList<String>();
		// Each permission is checked on its own through FileUtils.hasPermission, and only those
		// lacking go into missing.
		for (String permission : permissions) {
			if (!FileUtils.hasPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			// When all are granted, the callback runs synchronously on the caller's thread, with
			// every asked permission as granted and an empty denied array.
			callBack.checkPermissionResult(permissions, new String[0]);
			return;
		}
		PermissionFragment fragment = new PermissionFragment();
		// The fields are filled before the fragment is added, because onAttach reads missing.
		fragment.all = permissions;
		fragment.missing = missing.toArray(new String[missing.size()]);
		fragment.callBack = callBack;
		FragmentManager fm = activity.getFragmentManager();
		// The commit is asynchronous, so the request happens later, when the fragment attaches.
		// Allowing state loss avoids an exception if the activity has already saved its state.
		fm.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
	}

	/**
	 * A fragment without a view: it asks for the permissions and receives the answer, so the
	 * activity needs no code of its own for it.
	 */
	public static class PermissionFragment extends Fragment {
		static final String TAG = "kkk_permission";
		/**
		 * Results with any other request code are ignored.
		 */
		static final int REQUEST_CODE = 3003;
		String[] all;
		String[] missing;
		PermissionCallBack callBack;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// A fragment re-created by the system comes back with null fields, so it asks for
			// nothing.
			if (missing != null) {
				requestPermissions(missing, REQUEST_CODE);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Also guards against a second delivery once callBack has been cleared.
			if (requestCode != REQUEST_CODE || callBack == null) {
				return;
			}
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				// A permission with no matching grant result counts as denied, so an empty
				// grantResults array (a cancelled request) denies every permission asked.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
			List<String> granted = new ArrayList<String>();
			// granted is built from all, not from the answer, so permissions granted earlier count
			// too. Example: all = [A, B] and missing = [B]; if B is refused, the result is granted
			// [A] and denied [B].
			for (String permission : all) {
				if (!denied.contains(permission)) {
					granted.add(permission);
				}
			}
			// callBack is cleared before removal and before reporting, so the result is reported
			// only once.
			PermissionCallBack result = callBack;
			callBack = null;
			// getFragmentManager() is null once the fragment is detached.
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			result.checkPermissionResult(granted.toArray(new String[granted.size()]), denied.toArray(new String[denied.size()]));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the manager exists, the result is dropped.
		if (manager != null) {
			manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (manager != null) {
			manager.onConfigurationChanged(newConfig);
		}
	}

	public void onNewIntent(Intent intent) {
		if (manager != null) {
			manager.onNewIntent(intent);
		}
	}

	public void onWindowFocusChanged() {
		if (manager != null) {
			manager.onWindowFocusChanged();
		}
	}

	public void onStart(Activity activity) {
		// Unlike the four forwarding methods above, the lifecycle calls build the manager if it is
		// missing.
		getManager(activity).onStart(activity);
	}

	public void onRestart(Activity activity) {
		getManager(activity).onRestart(activity);
	}

	public void onResume(Activity activity) {
		getManager(activity).onResume(activity);
	}

	public void onPause(Activity activity) {
		getManager(activity).onPause(activity);
	}

	public void onStop(Activity activity) {
		getManager(activity).onStop(activity);
	}

	public void onDestroy(Activity activity) {
		getManager(activity).onDestroy(activity);
	}
}
