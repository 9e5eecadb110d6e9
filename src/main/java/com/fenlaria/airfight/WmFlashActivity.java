/*
 * Splash screen that shows the flash layout for 2.5 seconds, then starts Airfight and finishes
 * itself so back does not return to it.
 */
package com.fenlaria.airfight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenlaria.plane.sdkmgr.Utils;

public class WmFlashActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceId(this,"wm_flashactivity","layout"));
		 new Handler().postDelayed(new Runnable() {
			@Override
			public void run() { 
				Intent intent = new Intent(WmFlashActivity.this,
						com.fenlaria.airfight.Airfight.class);
				startActivity(intent);
				WmFlashActivity.this.finish();
			}
		}, 2500);
	}

}
