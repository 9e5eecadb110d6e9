/* Stand-in for the Jinli (Gionee) game SDK, which no registry serves: the answer of a payment. */
package com.gionee.gamesdk.floatwindow;

public interface GamePayCallBack {
	void onPaySuccess();

	void onPayFail(Exception exception);

	void onCreateOrderSuccess(String result);
}
