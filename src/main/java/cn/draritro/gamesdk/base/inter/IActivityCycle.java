/*
 * Lifecycle hooks for channel adapters: unlike Activity's own callbacks, each takes the Activity
 * explicitly, so one adapter can serve whichever activity forwards to it.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity lifecycle calls a channel adapter wants handed on.
 */
public interface IActivityCycle {

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent intent);
}
