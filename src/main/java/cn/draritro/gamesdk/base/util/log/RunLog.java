/*
 * Plain holder for one run-log upload, turned into JSON field by field under the field names as
 * keys.
 */
package cn.draritro.gamesdk.base.util.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A run-log batch: the device and game ids, and the entries as a JSON array text in log_json.
 */
public class RunLog {

	public String pn;
	public String utma;
	public String imei;
	public String user_id;
	public String tkid;
	public String game_id;
	public String package_id;
	public String channel_id;
	public int service;
	public String log_json;

	/**
	 * org.json drops a key whose value is put as null, so a null string field is left out of the
	 * object instead of being written as null.
	 */
	public static JSONObject toJsonObject(RunLog log) {
		JSONObject object = new JSONObject();
		try {
			object.put("pn", log.pn);
			object.put("utma", log.utma);
			object.put("imei", log.imei);
			object.put("user_id", log.user_id);
			object.put("tkid", log.tkid);
			object.put("game_id", log.game_id);
			object.put("package_id", log.package_id);
			object.put("channel_id", log.channel_id);
			object.put("service", log.service);
			// log_json goes in as a string, not a nested array, so the entries travel as JSON text
			// inside the JSON.
			object.put("log_json", log.log_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
