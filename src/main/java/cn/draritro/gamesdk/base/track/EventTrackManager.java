/*
 * Builds one JSON body per event (common params, role info, type, id, and the string params as an
 * array) and posts it encrypted through VolleyHttp to the listener's domain, with no callback. The
 * singleton holds the listener, which stays null until the request layer sets it.
 */
package cn.draritro.gamesdk.base.track;

import android.content.Context;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.fuse.http.VolleyHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's tracking events (type and id, e.g. 1/10001 app start, 3/30001 charge) to the
 * server's track URL, with the listener's common and role parameters. Until a listener is set
 * (RequestApi.initWithTracking), events are dropped.
 */
public class EventTrackManager {

	private static final EventTrackManager instance = new EventTrackManager();

	private TrackListener trackListener;

	public static EventTrackManager getInstance() {
		return instance;
	}

	public void setTrackListener(TrackListener trackListener) {
		this.trackListener = trackListener;
	}

	/**
	 * @param params the event's own values, in the order the event defines them
	 */
	public void invokeTrackEvent(Context context, int eventType, int eventId, String... params) {
		// The listener is read once into a local, so a concurrent setTrackListener cannot change
		// it between the null check and its use.
		TrackListener listener = trackListener;
		// A null context also drops the event, because the post needs it.
		if (listener == null || context == null) {
			Logger.d("track event " + eventType + "/" + eventId + " dropped: no track listener");
			return;
		}
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("common", listener.getCommonParam());
			requestBody.put("role_info", listener.getRoleParam());
			requestBody.put("event_type", eventType);
			requestBody.put("event_id", eventId);
			JSONArray values = new JSONArray();
			for (String param : params) {
				// A null param becomes "" so the positions are kept, e.g. ("a", null, "c") gives
				// ["a","","c"].
				values.put(param == null ? "" : param);
			}
			requestBody.put("event_params", values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Nothing waits for the response: the null callback means the result of the post is not
		// observed.
		VolleyHttp.postEncrypted(context, listener.getFuseDomain(), requestBody, null, LogMode.NONE);
	}
}
