/*
 * Runs the welcome step on an activity and reports through ICallback.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

public interface IWelcome {

	void initWelcomeActivity(Activity activity, ICallback callback);
}
