/*
 * Gives the same channel data in two forms, a string map or a JSON object, built from an activity
 * and a free-form parameter.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

/**
 * A channel adapter that shares its own data with the SDK server (sent as ext_channel).
 */
public interface IDataShare {

	Map<String, String> getDataMap(Activity activity, Object param);

	JSONObject getDataJson(Activity activity, Object param);
}
