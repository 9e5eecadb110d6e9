/* Stand-in for the Dangle (Downjoy) SDK, which no registry serves: the answer of a dialog of the SDK. */
package com.downjoy;

public interface CallbackListener<T> {
	void callback(int code, T data);
}
