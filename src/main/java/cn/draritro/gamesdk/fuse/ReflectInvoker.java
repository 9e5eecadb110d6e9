/*
 * Holds one channel manager object built by reflection and calls its methods by name.
 * createManager must run first; until it succeeds, invoke logs and returns null. Failures inside
 * the called method and failures to find it both end as a log line and a null result, never as a
 * thrown exception.
 */
package cn.draritro.gamesdk.fuse;

import android.content.Context;

import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the channel layer (cn.draritro.gamesdk.channel.ChannelManager) by reflection, so the
 * fuse layer does not link to it. Methods are found by their ChannelFunctionName and the exact
 * parameter types given (ChannelManager declares some as boxed types, e.g. Boolean, Integer).
 */
public class ReflectInvoker {

	private static final String CHANNEL_MANAGER = "cn.draritro.gamesdk.channel.ChannelManager";

	/**
	 * Stays null while construction fails, so a later createManager call tries again; once it is
	 * set, the context and config given to later calls are ignored.
	 */
	private static Object manager;

	/**
	 * Builds the ChannelManager once; later calls return the same one. Null if it cannot be built.
	 */
	public static synchronized Object createManager(Context context, Config config) {
		if (manager == null) {
			try {
				Class<?> clazz = Class.forName(CHANNEL_MANAGER);
				manager = clazz.getConstructor(Context.class, Config.class).newInstance(context, config);
			} catch (Exception e) {
				Logger.e("create " + CHANNEL_MANAGER + " failed: " + e);
				e.printStackTrace();
			}
		}
		return manager;
	}

	/**
	 * Calls the ChannelManager method and returns what it returns (null for void, or when the call
	 * fails or there is no manager).
	 */
	public static Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (manager == null) {
			Logger.e("ReflectInvoker: no channel manager for " + methodName);
			return null;
		}
		try {
			// getMethod finds only public methods and matches types exactly: int.class does not
			// match a method declared with Integer.
			Method method = manager.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(manager, args);
		} catch (InvocationTargetException e) {
			// Unwrapped so the log shows the exception the channel method threw rather than the
			// reflection wrapper.
			Logger.e("ReflectInvoker: " + methodName + " threw " + e.getCause());
			e.getCause().printStackTrace();
		} catch (Exception e) {
			Logger.e("ReflectInvoker: " + methodName + " failed: " + e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The same call as invoke, for callers that use the result.
	 */
	public static Object invokeWithResult(String methodName, Class<?>[] parameterTypes, Object[] args) {
		return invoke(methodName, parameterTypes, args);
	}
}
