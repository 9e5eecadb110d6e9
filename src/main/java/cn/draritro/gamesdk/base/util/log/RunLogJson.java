/*
 * Plain holder for one run-log entry, turned into JSON field by field under the field names as
 * keys.
 */
package cn.draritro.gamesdk.base.util.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a run-log batch (see RunLogManager).
 */
public class RunLogJson {

	/**
	 * Carries the session id from SessionIDUtils, so all entries of one run can be grouped.
	 */
	public String trace_id;
	public String user_id;
	public String utma;
	public String log_label;
	public String request_label;
	public String content;
	public long client_ts;
	public String common_version;
	public String platform_version;
	public String app_version;
	/**
	 * Carries the id from ActionIDUtils, so entries of one init, login or charge can be grouped.
	 */
	public String action_id;

	/**
	 * As in RunLog, a null string field is left out of the object; client_ts and the other keys
	 * keep their field names.
	 */
	public static JSONObject toJsonObject(RunLogJson log) {
		JSONObject object = new JSONObject();
		try {
			object.put("trace_id", log.trace_id);
			object.put("user_id", log.user_id);
			object.put("utma", log.utma);
			object.put("log_label", log.log_label);
			object.put("request_label", log.request_label);
			object.put("content", log.content);
			object.put("client_ts", log.client_ts);
			object.put("common_version", log.common_version);
			object.put("platform_version", log.platform_version);
			object.put("app_version", log.app_version);
			object.put("action_id", log.action_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
