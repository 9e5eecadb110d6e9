/*
 * Wraps Android runtime permission checks for one activity. hasPermission treats devices below API
 * 23 as already granted. requestPermissions stores the request code, then reports success at once
 * if the permission is held, or asks the system otherwise. The activity is expected to forward its
 * permission result to requestPermissionsResult, which reports to the PermissionInterface only
 * when the code matches. request3KPermissions goes through KKKGameSdk instead, and its result goes
 * to the PermissionCallBack.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.PermissionCallBack;

public class PermissionHelper {

	/**
	 * Static, so constructing another helper replaces the activity used by every existing
	 * instance.
	 */
	private static Activity mActivity;
	private PermissionInterface mPermissionInterface;
	private PermissionCallBack mPermissionCallBack;
	/**
	 * Holds the code from the latest requestPermissions call; results carrying any other code are
	 * ignored.
	 */
	private int callBackCode;

	/**
	 * 申请权限的帮助类
	 * @param activity 申请权限的activity
	 * @param instance 申请权限后的回调将由该实例接收。
	 * @param callBack 3k权限申请回调
	 */
	public PermissionHelper(@NonNull Activity activity,
			@NonNull PermissionInterface instance,
			@NonNull PermissionCallBack callBack) {
		mActivity = activity;
		mPermissionInterface = instance;
		mPermissionCallBack = callBack;
	}

	/**
	 * 判断当前版本是否需要动态权限申请，以及是否授予了指定权限<br/>
	 * @param context
	 * @param permission 判断的权限
	 * @return true 无需申请，或者已经授权；false 需要申请授权
	 */
	public static boolean hasPermission(Context context, String permission) {
		// 判断当前版本是否需要动态权限申请
		boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		if (runtimePermissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 通过3k SDK申请权限
	 */
	public void request3KPermissions(String[] permissions) {
			// The outcome goes to the PermissionCallBack given to the constructor, not to
			// mPermissionInterface.
			KKKGameSdk.getInstance().checkPermission(mActivity, permissions, mPermissionCallBack);
	}

	/**
	 * 申请权限<br/><br/>
	 * 举例：<br/>
	 * 启动照相界面：<br/>
	 * <code>
	 * if (PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {<br/>
	 * 直接拍照<br/>
	 * } else {<br/>
	 * 申请授权{@link Manifest.permission.CAMERA}<br/>
	 * requestPermissions(Manifest.permission.CAMERA, CALLBACK_CODE);<br/>
	 * }
	 * </code>
	 * @param permission 申请的权限
	 * @param code 请求码，用于区分是哪个业务的回调
	 */
	public void requestPermissions(String permission, int code) {
		// Stored before either branch, so the already-granted path and the later system result
		// report the same code.
		callBackCode = code;
		// 判断是否需要申请权限
		if (hasPermission(mActivity, permission)) {
			mPermissionInterface.requestPermissionsSuccess(callBackCode);
		} else {
			// 申请权限
			ActivityCompat.requestPermissions(mActivity, new String[] { permission }, callBackCode);
		}
	}

	/**
	 * Reports once per entry in grantResults. A request for one permission gives one callback, and
	 * an empty array gives none.
	 */
	public void requestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// 处理本次请求的授权结果
		if (requestCode == callBackCode) {
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_GRANTED) {
					mPermissionInterface.requestPermissionsSuccess(callBackCode);
				} else {
					mPermissionInterface.requestPermissionsFail(callBackCode);
				}
			}
		}
	}

}
