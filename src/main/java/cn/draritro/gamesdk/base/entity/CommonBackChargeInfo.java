/*
 * A charge result that reaches the game as a JSON string of statusCode and desc; a null desc
 * leaves that key out.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值结果, sent to the game's chargeOnFinish
 */
public class CommonBackChargeInfo {
	/** 0 the charge flow finished, -2 it did not */
	public int statusCode;

	public String desc;

	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("statusCode", statusCode);
			object.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
