/*
 * Adds focus and configuration hooks; hasFocus is a boxed Boolean, so it can arrive as null.
 */
package cn.draritro.gamesdk.base.inter;

import android.content.res.Configuration;

/**
 * The lifecycle calls plus window focus and configuration changes.
 */
public interface IActivityCycleExt extends IActivityCycle {

	void onWindowFocusChanged(Boolean hasFocus);

	void onConfigurationChanged(Configuration newConfig);
}
