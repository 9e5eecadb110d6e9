/*
 * Application-stage hooks for a channel: attachBaseContext runs before initGamesApi, following
 * Android's order of attachBaseContext before onCreate.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Application;
import android.content.Context;

/**
 * Application-level set-up of a channel SDK, run from the Application's attachBaseContext and
 * onCreate.
 */
public interface IApplication {

	void attachBaseContext(Application application, Context baseContext);

	void initGamesApi(Application application);
}
