/*
 * Builds one JSON body per event and posts it to the SDK server. It uses the plain report address
 * when no answer is wanted and the signed address when a callback waits. Activation is the only
 * event whose answer changes state: a code 0 marks the install activated, so later onActive calls
 * return at once. Order polling is handed to PollingUtils, one call per unpaid cached order.
 */
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.fuse.http.VolleyHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The media reporter: every event goes to the SDK server as {"event", "plugin_id", "common", "ext"},
 * through VolleyHttp.postReport, or postSignedJson when the answer is needed (activation, extend
 * events with a callback).
 */
public class MediaTrackImpl implements MediaTrackHandler {

    private static final String TAG = "media_report";

    /**
     * Created on the first getMediaTrackHandler call; the plugin id is read from the manifest at
     * that moment and never again.
     */
    private static MediaTrackImpl instance;

    /**
     * This is -1 when the manifest gives no usable id, and it is sent as is in every report.
     */
    private final int pluginId;

    private MediaTrackImpl(int pluginId) {
        this.pluginId = pluginId;
    }

    public static synchronized MediaTrackHandler getMediaTrackHandler(Context context) {
        if (instance == null) {
            instance = new MediaTrackImpl(MediaTrackUtils.getPluginId(context));
        }
        return instance;
    }

    @Override
    public void onInit(Context context) {
        Log.d(TAG, "media plugin " + pluginId + " init");
    }

    @Override
    public void onActive(final Context context) {
        // The flag is set only after a successful answer, so until then every call reports again,
        // including a second call made before the first answer arrives.
        if (MediaTrackUtils.isActivated(context)) {
            return;
        }
        report(context, "active", null, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // A null answer or any nonzero code leaves the flag unset, so the next onActive
                // tries again.
                if (resultInfo != null && resultInfo.code == 0) {
                    MediaTrackUtils.setActivated(context);
                }
            }
        });
    }

    @Override
    public void executeOrderPolling(Context context, ImplCallback implCallback, CacheOrderInfo.CacheOrderCallback callback) {
        // Only status 0 rows come back. PollingUtils skips ids it is already polling, so calling
        // this twice does not double the polling.
        List<CacheOrderInfo> orders = MediaOrderDbUtils.queryUnfinished(context);
        for (CacheOrderInfo order : orders) {
            PollingUtils.getInstance().executePolling(context, order, implCallback, callback);
        }
    }

    @Override
    public void onRegister(Activity activity) {
        report(activity, "register", null, null);
    }

    @Override
    public void onUserLogin(Activity activity, Map<String, String> extra) {
        report(activity, "login", extra, null);
    }

    @Override
    public void onUserLogout(Context context, Map<String, String> extra) {
        report(context, "logout", extra, null);
    }

    @Override
    public void onRoleCreate(Activity activity, Map<String, String> extra) {
        report(activity, "role_create", extra, null);
    }

    @Override
    public void onRoleLogin(Activity activity, Map<String, String> extra) {
        report(activity, "role_login", extra, null);
    }

    @Override
    public void onRoleUpgrade(Activity activity, Map<String, String> extra) {
        report(activity, "role_upgrade", extra, null);
    }

    @Override
    public void onOrder(Context context, Map<String, String> extra) {
        report(context, "order", extra, null);
    }

    @Override
    public void onOrderSuccess(Context context, Map<String, String> extra) {
        report(context, "pay", extra, null);
    }

    @Override
    public void onLifeRecycle(Activity activity, Map<String, String> extra) {
        report(activity, "life_recycle", extra, null);
    }

    @Override
    public void extendEvent(Activity activity, Map<String, Object> extra, IRequestCallback callback) {
        report(activity, "extend", extra, callback);
    }

    /**
     * Example: event "login" with extra {"uid":"7"} and plugin id 12 gives
     * {"event":"login","plugin_id":12,"common":{...},"ext":{"uid":"7"}}.
     */
    private void report(Context context, String event, Map<String, ?> extra, IRequestCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("plugin_id", pluginId);
            body.put("common", RequestApi.buildBaseParams(context));
            // A null map still yields an empty ext object rather than a missing key.
            body.put("ext", extra == null ? new JSONObject() : new JSONObject(extra));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "上报 " + event + ": " + body);
        // The callback alone picks the address: onActive, and extendEvent with a callback, go
        // through postSignedJson; all other events go to the plain address with no answer handler.
        if (callback == null) {
            VolleyHttp.postReport(context, MediaTrackUtils.getReportUrl(), body, null);
        } else {
            VolleyHttp.postSignedJson(context, MediaTrackUtils.getSignedReportUrl(), body, callback);
        }
    }
}
