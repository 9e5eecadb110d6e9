/*
 * Gets checkPermission's outcome once, as two arrays of granted and denied permissions.
 */
package cn.draritro.gamesdk.api;

/**
 * The result of KKKGameSdk.checkPermission: the asked permissions split into granted and denied.
 */
public interface PermissionCallBack {

	void checkPermissionResult(String[] grantedPermissions, String[] deniedPermissions);
}
