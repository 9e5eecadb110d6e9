/*
 * Stand-in for the Cocos2d-x engine's activity. The engine (its GL view, renderer and the game's
 * Lua scripts) is not part of this project; this plain Activity only lets the game shell run:
 * it keeps the running instance for getContext() and, having no GL thread, runs the tasks
 * given to runOnGLThread at once on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
