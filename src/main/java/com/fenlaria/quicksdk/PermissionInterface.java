/*
 * Contract through which PermissionHelper reports a permission request's outcome, tagged with the
 * caller's request code.
 */
package com.fenlaria.quicksdk;

public interface PermissionInterface {
	        
    /**
     * 申请权限成功
     * 
     * @param requestCode
     * 
     */
    public void requestPermissionsSuccess(int requestCode);
 
    /**
     * 申请权限失败
     * 
     * @param requestCode
     */
    public void requestPermissionsFail(int requestCode);
}
