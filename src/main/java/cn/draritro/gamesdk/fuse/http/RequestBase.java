/*
 * Builds the JSON parameter objects for requests. init must run first to store the application
 * context and the config's constants. buildBaseParams then gathers the common device and game
 * values, the constants, the login identity and a timestamp into one object. buildRoleParams turns
 * role data into JSON and keeps a copy for getRoleInfo. putYSDKPaySign adds a timestamp and sign
 * to a params object in place.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.track.ActionIDUtils;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Constants;
import cn.draritro.tools.encryption.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every request to the SDK server carries: the common parameters (CommonParamMap, the SDK's
 * constants, the login), the role parameters, and the YSDK pay sign.
 */
public class RequestBase {

    public static Context appContext;

    public static Constants constants;

    /** the role parameters last built, handed to event tracking */
    private static JSONObject roleInfo;

    /** the CommonParamMap keys that go into "common" */
    private static final String[] COMMON_KEYS = {"package_id", "game_id", "channel_id", "is_h5_sdk", "is_majia",
            "server_version", "version", "game_version", "game_name", "operators", "screen", "simulator",
            "location", "lprovince", "lcity", "larea", "laddr", "imei", "imsi", "android_id", "utma", "tkid",
            "serial_number", "mac", "device_uuid", "net", "os", "os_version", "model", "package_name", "mfrs",
            "mobile_brand", "pkg_mark", "platform_version"};

    public static void init(Context context, Config config) {
        // getApplicationContext can return null for some contexts, and then the given context is
        // kept; otherwise the application context is held rather than the given one.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        constants = config.constants;
    }

    public static JSONObject buildBaseParams(Context context) {
        JSONObject common = new JSONObject();
        try {
            for (String key : COMMON_KEYS) {
                // JSONObject.put with a null value removes the key instead of storing it, so
                // parameters that CommonParamMap lacks are simply absent from common.
                common.put(key, CommonParamMap.get(key));
            }
            // Until init has run, constants is null and the three SDK fields are left out.
            if (constants != null) {
                common.put("sdk_version", constants.sdkVersion);
                common.put("channel_name", constants.channelName);
                common.put("channel_version", constants.channelVersion);
            }
            CommonBackLoginInfo login = CommonBackLoginInfo.getInstance();
            common.put("user_id", login.userId);
            common.put("guid", login.guid);
            // This action_id is the current one from ActionIDUtils; buildBaseParamsWithAction
            // overwrites it with the caller's.
            common.put("action_id", ActionIDUtils.getActionID());
            // The timestamp is in seconds, not milliseconds, and is sent as a string.
            common.put("ts", "" + System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return common;
    }

    public static JSONObject buildBaseParamsWithAction(Context context, String actionId) {
        JSONObject common = buildBaseParams(context);
        try {
            common.put("action_id", actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return common;
    }

    public static JSONObject buildRoleParams(KKKGameRoleData roleData) throws JSONException {
        JSONObject role = new JSONObject();
        role.put("server_id", roleData.getServerId());
        role.put("server_name", roleData.getServerName());
        role.put("role_id", roleData.getRoleId());
        role.put("role_name", roleData.getRoleName());
        role.put("role_level", roleData.getRoleLevel());
        role.put("role_ctime", roleData.getRoleCTime());
        role.put("role_level_mtime", roleData.getRoleLevelMTime());
        role.put("vip_level", roleData.getVipLevel());
        role.put("balance", roleData.getUserMoney());
        role.put("power", roleData.getPower());
        role.put("party_name", roleData.getPartyName());
        // Copied through its text form, so later changes to the returned object do not reach the
        // copy that getRoleInfo hands out.
        roleInfo = new JSONObject(role.toString());
        return role;
    }

    /**
     * Null until buildRoleParams has run once; after that, the role from the latest call.
     */
    public static JSONObject getRoleInfo() {
        return roleInfo;
    }

    /**
     * Puts the value only when it is set (not null, not empty).
     */
    public static void putIfValid(String key, Object value, JSONObject json) throws JSONException {
        // The test is on the string form: null and "" are skipped, while 0 or false are put
        // because their text is not empty.
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            json.put(key, value);
        }
    }

    /**
     * 刷新YSDK支付签名: a fresh timestamp and the MD5 sign over the YSDK payment fields and it.
     */
    public static void putYSDKPaySign(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            String ts = "" + System.currentTimeMillis() / 1000;
            StringBuilder sb = new StringBuilder();
            String[] keys = {"openid", "openkey", "pay_token", "pf", "pfkey"};
            for (String key : keys) {
                // Fields are joined in this fixed order, with missing ones as empty text: for ts T
                // and only openid "a" and openkey "b" set, the signed string is
                // "openid=a&openkey=b&pay_token=&pf=&pfkey=&ts=T".
                sb.append(key).append('=').append(params.optString(key)).append('&');
            }
            sb.append("ts=").append(ts);
            // The same ts goes into both the signed string and ysdk_ts, and calling again replaces
            // both with fresh values.
            params.put("ysdk_ts", ts);
            params.put("ysdk_sign", Md5Utils.encodeByMD5(sb.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
