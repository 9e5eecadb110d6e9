/*
 * Holds an update offer as public fields and turns them back into JSON under the same key names,
 * so a stored copy can be read back field by field.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app update the SDK server announced at init, kept between runs and sent back (ext_update)
 * while the game's version has not changed.
 */
public class AppUpdate {

	public String last_app_version;

	public int is_auto_cfg;

	public int task_id;

	public String title;

	public String content;

	/** 1 an update is offered */
	public int is_update;

	/** 1 forced, 2 optional (shown at intervals) */
	public int update_type;

	public String update_url;

	public int old_package_id;

	/**
	 * Serialises the argument, not this object. With org.json, putting a null String removes that
	 * key, so unset title, content, URL or version fields are absent from the result rather than
	 * null.
	 */
	public JSONObject toJson(AppUpdate appUpdate) {
		JSONObject object = new JSONObject();
		try {
			object.put("last_app_version", appUpdate.last_app_version);
			object.put("is_auto_cfg", appUpdate.is_auto_cfg);
			object.put("task_id", appUpdate.task_id);
			object.put("title", appUpdate.title);
			object.put("content", appUpdate.content);
			object.put("is_update", appUpdate.is_update);
			object.put("update_type", appUpdate.update_type);
			object.put("update_url", appUpdate.update_url);
			object.put("old_package_id", appUpdate.old_package_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
