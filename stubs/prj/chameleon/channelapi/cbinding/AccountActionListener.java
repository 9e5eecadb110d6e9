/* Stand-in for the Junhai (chameleon) SDK, which no registry serves: told when the player logs out in the SDK's own UI. */
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {
	void onAccountLogout();
}
