/* Stand-in for the DaQin game SDK, which no registry serves: thrown when a call is given no listener. */
package com.daqin.game.sdk;

public class DaQinSDKCallbackListenerNullException extends Exception {
	public DaQinSDKCallbackListenerNullException() {
		super("DaQinSDKCallBackListener is null");
	}
}
