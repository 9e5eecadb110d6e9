/*
 * Receives the outcome of PackageVerifier.verify: onSuccess gets the answer's data for code 0, and
 * onFailure gets every other answer.
 */
package cn.draritro.gamesdk.fuse;

/**
 * The SDK server's verdict on the installed package.
 */
public interface PackageVerifyCallback {

	void onSuccess(String result);

	/**
	 * @param type the server's code for the refusal
	 */
	void onFailure(String msg, int type);
}
