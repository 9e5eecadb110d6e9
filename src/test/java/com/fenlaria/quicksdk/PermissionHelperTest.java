/*
 * Checks PermissionHelper.request3KPermissions, with the test class serving as both the permission
 * interface and the callback. checkPermissionResult stores the granted and denied lists in result.
 * When everything is already granted, the answer comes at once. Otherwise only the missing
 * permissions are requested from the system, and the answer follows the request's result.
 */
package com.fenlaria.quicksdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.draritro.gamesdk.api.PermissionCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission check through the SDK (PermissionHelper.request3KPermissions, as PermissionActivity asks).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest implements PermissionInterface, PermissionCallBack {

	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private static final String CAMERA = Manifest.permission.CAMERA;
	/**
	 * Holds granted in [0] and denied in [1]. It stays null until an answer arrives.
	 */
	private String[][] result;

	/**
	 * These two callbacks are left empty; the test reads only checkPermissionResult.
	 */
	public void requestPermissionsSuccess(int requestCode) {
	}

	public void requestPermissionsFail(int requestCode) {
	}

	public void checkPermissionResult(String[] granted, String[] denied) {
		result = new String[][]{granted, denied};
	}

	@Test
	public void asksForWhatIsMissingAndReportsGrantedAndDenied() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionHelper helper = new PermissionHelper(activity, this, this);

		// already granted: answered at once, nothing asked
		shadowOf(activity.getApplication()).grantPermissions(PHONE);
		helper.request3KPermissions(new String[]{PHONE});
		assertArrayEquals(new String[]{PHONE}, result[0]);
		assertEquals(0, result[1].length);
		// Nothing was asked, since no permission request was started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// one missing: only that one is asked; the player refuses it
		result = null;
		helper.request3KPermissions(new String[]{PHONE, CAMERA});
		// Idling lets the posted request start.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertArrayEquals(new String[]{CAMERA}, ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		// No answer yet while the request is pending.
		assertNull(result);
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
		// Delivers the system's answer, CAMERA denied, to the activity as the permission screen
		// would.
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, answer);
		// The answer merges the earlier grant of PHONE with the refusal of CAMERA.
		assertArrayEquals(new String[]{PHONE}, result[0]);
		assertArrayEquals(new String[]{CAMERA}, result[1]);
	}
}
