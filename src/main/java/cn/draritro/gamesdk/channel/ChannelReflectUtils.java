/*
 * Looks up public methods on a channel adapter by name and calls them through reflection, logging
 * failures and returning null instead of throwing. It also opens QQ's group page through an
 * intent.
 */
package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.draritro.gamesdk.base.inter.UserStateCallback;
import cn.draritro.gamesdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Calls channel-specific functions that CommonInterface does not declare, by name.
 */
public class ChannelReflectUtils {

	/**
	 * Calls target's public method with these parameter types; returns its result, or null when
	 * the target has no such method or it fails.
	 */
	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		// A null target returns null without any lookup.
		if (target == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, inherited ones included, and the types must
			// match the declared parameter types exactly. A void method also yields null, so a
			// null result cannot tell failure from no result.
			return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
		} catch (NoSuchMethodException e) {
			Logger.e(target.getClass().getSimpleName() + " has no " + methodName);
		} catch (InvocationTargetException e) {
			// The exception the method itself threw is unwrapped from the
			// InvocationTargetException.
			Logger.e(methodName + " threw " + e.getCause());
			e.getCause().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object invokeNoArgMethod(Object target, String methodName) {
		return invokeMethod(target, methodName, new Class[0], new Object[0]);
	}

	/**
	 * Calls target's method named function with the whole request and the game's callback.
	 */
	public static Object invokeWithCallback(Object target, String function, JSONObject param, UserStateCallback callback) {
		// The target must declare a public method named function that takes (JSONObject,
		// UserStateCallback), or the call returns null.
		return invokeMethod(target, function, new Class[]{JSONObject.class, UserStateCallback.class}, new Object[]{param, callback});
	}

	/**
	 * Opens QQ at the group whose join key is given; false when QQ is not installed.
	 */
	public static boolean joinQQGroup(Activity activity, String key) {
		Intent intent = new Intent();
		// The join key is appended to a fixed QQ open-SDK URI.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// NEW_TASK lets QQ start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.e("joinQQGroup: QQ is not installed");
			return false;
		}
	}
}
