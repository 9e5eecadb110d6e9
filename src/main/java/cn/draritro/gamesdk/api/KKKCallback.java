/*
 * A base for callbacks the game hands to SDK pages: subclasses supply the ICallback results, and
 * setAnimation does nothing.
 */
package cn.draritro.gamesdk.api;

import android.view.animation.Animation;

import cn.draritro.gamesdk.base.inter.ICallback;

/**
 * A callback the game gives to the SDK's pages (e.g. bind phone): success with data, or failure
 * with a message and a code. It plays no welcome animation.
 */
public abstract class KKKCallback implements ICallback {

	@Override
	public void setAnimation(Animation animation) {
	}
}
