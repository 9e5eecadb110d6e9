/*
 * Only login and account change carry data; logout, pay and exit only report that they happened.
 */
package com.fenlaria.quicksdk;

/**
 * SDK的结果回调, SDKBridge实现后交给Lua
 */
public interface SDKCallback {

	void onLoginCallback(String data);

	void onChangeAccountCallback(String data);

	void onLogoutCallback();

	void onPayCallback();

	void onExitGameCallback();
}
