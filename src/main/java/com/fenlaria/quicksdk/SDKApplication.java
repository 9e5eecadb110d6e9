/*
 * Application subclass that forwards process-level events (base context attach, configuration
 * change, creation and termination) to the SDKManager singleton. Each override calls the
 * superclass first, so the framework state is set before the SDK sees the event.
 */
package com.fenlaria.quicksdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class SDKApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) 
	{
		super.attachBaseContext(base);
		SDKManager.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		SDKManager.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		SDKManager.getInstance().onAppCreate(this);
	}

	@Override
	public void onTerminate() 
	{
		super.onTerminate();
		SDKManager.getInstance().onAppTerminate(this);
	}
}
