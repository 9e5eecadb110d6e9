/*
 * Looks up resource ids by name and type in the app's own package, returning 0 when nothing
 * matches.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;

public class ResourceIdUtil {

	/**
	 * 按名称和类型获取当前应用包内的资源id
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

}
