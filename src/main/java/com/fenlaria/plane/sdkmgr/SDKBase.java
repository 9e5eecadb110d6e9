/*
 * Subclasses must implement onCreate and may override the empty onPause and onResume hooks.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;

/**
 * 渠道SDK管理的基类, Airfight在生命周期中调用
 */
public abstract class SDKBase {

	public abstract void onCreate(Activity context);

	public void onPause() {
	}

	public void onResume() {
	}
}
