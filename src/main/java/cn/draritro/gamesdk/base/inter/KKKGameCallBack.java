/*
 * The game receives every SDK step's result here as a result code with text.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * The game's callbacks for the SDK's results.
 */
public interface KKKGameCallBack {

	void initOnFinish(int resultCode, String result);

	void loginOnFinish(int resultCode, String result);

	void reloginOnFinish(int resultCode, String result);

	void logoutOnFinish(int resultCode, String result);

	void chargeOnFinish(int resultCode, String result);

	void exitViewOnFinish(int resultCode, String result);

	/**
	 * Unlike the other methods, this one carries the function's name instead of a result code.
	 */
	void extendFunctionOnFinish(String functionName, String result);
}
