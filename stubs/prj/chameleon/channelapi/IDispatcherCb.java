/* Stand-in for the Junhai (chameleon) SDK, which no registry serves: the answer of a call, a code and its data. */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
	void onFinished(int code, JSONObject data);
}
