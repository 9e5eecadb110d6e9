/*
 * EventTrackManager calls all three methods on every event it sends; getFuseDomain is where the
 * event is posted.
 */
package cn.draritro.gamesdk.base.track;

import org.json.JSONObject;

/**
 * What EventTrackManager needs from the request layer: the common and role parameters every
 * event carries, and the server's track URL.
 */
public interface TrackListener {

	JSONObject getCommonParam();

	JSONObject getRoleParam();

	String getFuseDomain();
}
