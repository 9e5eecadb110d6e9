/*
 * Builds the JSON text for a real-name result, with the age written as a string: build(18, true)
 * gives {"userAge":"18","result":1}.
 */
package cn.draritro.gamesdk.fuse.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "realName" result handed to the game's extendFunctionOnFinish:
 * {"userAge":"<age>","result":1|0}, result 1 when the real-name check passed.
 */
public class RealNameResult {

    public static String build(int age, boolean success) {
        JSONObject json = new JSONObject();
        try {
            json.put("userAge", "" + age);
            json.put("result", success ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
