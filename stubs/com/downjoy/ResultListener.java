/* Stand-in for the Dangle (Downjoy) SDK, which no registry serves: the answer of a role report. */
package com.downjoy;

public interface ResultListener {
	void onResult(Object result);
}
