/* Stand-in for the Dangle (Downjoy) SDK, which no registry serves: told when the player logs out in the SDK's menu. */
package com.downjoy;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
