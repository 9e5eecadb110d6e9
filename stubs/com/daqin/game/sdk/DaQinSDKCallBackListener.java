/* Stand-in for the DaQin game SDK, which no registry serves: the answer of a call, a code and its data. */
package com.daqin.game.sdk;

public interface DaQinSDKCallBackListener {
	void callBack(int code, String data);
}
