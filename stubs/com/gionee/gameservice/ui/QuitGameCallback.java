/* Stand-in for the Jinli (Gionee) game SDK, which no registry serves: the answer of the quit dialog. */
package com.gionee.gameservice.ui;

public interface QuitGameCallback {
	void onCancel();

	void onQuit();
}
