/*
 * Callback for the game or a page that carries either a success payload or a failure message with
 * a code.
 */
package cn.draritro.gamesdk.base.inter;

import android.view.animation.Animation;

/**
 * A result for the game or a page: success with data, or failure with a message and a code.
 */
public interface ICallback {

	void onSuccess(String result);

	void onFailure(String result, int code);

	/**
	 * The welcome step hands over the animation to play; onSuccess follows when it ends.
	 */
	void setAnimation(Animation animation);
}
