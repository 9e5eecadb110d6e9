/*
 * Launch step that shows a full-screen splash dialog, asks for the phone-state permission through
 * PermissionHelper, and records the outcome in Utils.bIsAllowGetIMEI. Every one of the three
 * result callbacks ends in jumpToAirfight, so the game starts whether or not the permission is
 * granted. The splash dialog stays up until onDestroy dismisses it after the hand-off.
 */
package com.fenlaria.airfight;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.draritro.gamesdk.api.PermissionCallBack;

import com.fenlaria.plane.sdkmgr.Utils;
import com.fenlaria.quicksdk.PermissionHelper;
import com.fenlaria.quicksdk.PermissionInterface;
import com.timeofwar.kkkwan.zzqx.R;

public class PermissionActivity extends Activity implements
		PermissionInterface ,PermissionCallBack{
	private PermissionHelper permissionHelper;
	private Dialog welDialog;
	private LinearLayout welLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		welDialog = new Dialog(this, R.style.wmDialog);
		View view = LayoutInflater.from(this).inflate(
				Utils.getResourceId(this, "wm_flashactivity", "layout"), null);

		welDialog.setContentView(view);
		welLinearLayout = (LinearLayout) view.findViewById(Utils.getResourceId(this, "wel", "id"));

		// 渠道13或8使用uc闪屏图片
		int nChannelID = Integer.parseInt(Utils.getString(this,
				"3KWAN_Platform_ChanleId"));
		// The channel ID string must parse as an integer or this throws; channels 13 and 8 get the
		// alternate splash drawable, the same as in Airfight.
		if (nChannelID == 13 || nChannelID == 8) {
			welLinearLayout.setBackgroundResource(Utils.getResourceId(this,
					"wm_flash_uc", "drawable"));
		} else {
			welLinearLayout.setBackgroundResource(Utils.getResourceId(this,
					"wm_flash", "drawable"));
		}
		welDialog.show();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		// 获取对话框当前的参数值
		android.view.WindowManager.LayoutParams p = welDialog.getWindow().getAttributes(); 
		// 宽高设置为屏幕  
		p.width = display.getWidth();
		p.height = display.getHeight();
		welDialog.getWindow().setAttributes(p);

		permissionHelper = new PermissionHelper(this, this, this);
		// Only READ_PHONE_STATE is requested, and the result arrives through one of the callbacks
		// below.
		permissionHelper.request3KPermissions(new String[] { Manifest.permission.READ_PHONE_STATE });
	}

	/**
	 * 跳转到游戏主界面
	 */
	public void jumpToAirfight() {
		Intent intent = new Intent();
		intent.setClass(this, Airfight.class);
		startActivity(intent);
		// Finishing takes this activity off the back stack, so back from the game does not return
		// here; onDestroy then closes the splash.
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity's window goes away keeps it from outliving its
		// activity.
		welDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void requestPermissionsFail(int requestCode) {
		Utils.bIsAllowGetIMEI=false;
		jumpToAirfight();
	}

	@Override
	public void requestPermissionsSuccess(int requestCode) {
		Utils.bIsAllowGetIMEI=true;
		jumpToAirfight();
	}

    @Override
    public void checkPermissionResult(String[] grantedPermissions, String[] deniedPermissions){
    	// Granted is checked first and denied second, so if the permission appeared in both arrays
    	// the denied result wins; null or non-matching arrays leave the flag as it was.
    	if(grantedPermissions!=null){
			for(int i=0;i<grantedPermissions.length;i++){
				if(Manifest.permission.READ_PHONE_STATE.equals(grantedPermissions[i])){
					Utils.bIsAllowGetIMEI=true;
					break;
				}
			}
		}
		
		if(deniedPermissions!=null){
			for(int i=0;i<deniedPermissions.length;i++){
				if(Manifest.permission.READ_PHONE_STATE.equals(deniedPermissions[i])){
					Utils.bIsAllowGetIMEI=false;
					break;
				}
			}
		}
		jumpToAirfight();
	}
}
