/*
 * Builds the JSON request bodies for the SDK's server calls and hands each one to VolleyHttp,
 * nearly always through postEncrypted. Most methods start from the common block returned by
 * buildBaseParams or buildBaseParamsWithAction, both inherited from RequestBase, and read the
 * signed-in user from the shared CommonBackLoginInfo singleton. The report and real-name methods
 * return early, sending nothing and never calling back, when that user id is empty. fetchHost
 * writes HostFuse.FUSE_HOST and runs HostFuse.initFuseUrls before it signals its caller. Results
 * come back only through the IRequestCallback passed in, and some reports pass null and drop the
 * reply.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.gamesdk.base.cipher.RsaTools;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.track.TrackListener;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Host;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.tools.log.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestApi extends RequestBase {
    private static String cachedHost = "";

    /**
     * Calls init before registering the listener. The listener's methods run only when
     * EventTrackManager invokes them, so the common and role params are built from appContext and
     * current role info at that moment, not captured at registration.
     */
    public static void initWithTracking(Context context, Config config) {
        init(context, config);

        // 在初始化时注册埋点回调
        EventTrackManager.getInstance().setTrackListener(new TrackListener() {

            @Override
            public JSONObject  getCommonParam() {
                return buildBaseParams(appContext);
            }

            @Override
            public JSONObject  getRoleParam() {
                return getRoleInfo();
            }
            @Override
            public String getFuseDomain() {
                return HostFuse.BASIC_URL_SDK_TRACK_DATA;
            }

        });
    }



    /**
     * Plain unencrypted GET: getString passes the raw response text through as result.data with
     * code 0.
     */
    public static void fetchDowntime(Context context,IRequestCallback callback) {
        VolleyHttp.getString(context, HostFuse.BASIC_URL_DOWNTIME, callback, LogMode.INIT);
    }

    /**
     * The wrapped callback always fires, whatever the outcome, and only after the host and URL set
     * have been rebuilt.
     */
    public static void fetchHost(Context context,IRequestCallback callback){
        VolleyHttp.getString(context,HostFuse.BASIC_URL_HOST,new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                // Network errors reach this same method, because getString passes buildErrorInfo
                // results to the callback, and buildErrorInfo sets only msg and code, not data.
                if(!TextUtils.isEmpty(result.data)){
                    try {
                        // The body is expected to be a JSON array of bare domain names; a body
                        // that is not an array throws and lands in the catch, which falls back to
                        // the default host.
                        JSONArray domains = new JSONArray(result.data);
                        if(domains.length()==0){
                            //服务器未配置 直接走以前的逻辑
                            applyDefaultHost();
                        } else {
                            String defaultHost;
                            if(Host.ipModel==1||Host.ipModel==2||Host.ipModel==5){
                                defaultHost = "https://fuse-test.example";
                            } else{
                                //线上 取第一个
                                defaultHost = "https://"+domains.getString(0);
                            }
                            //覆盖默认
                            HostFuse.FUSE_HOST = defaultHost;
                        }
                    } catch(Exception e){
                        //有异常就按默认走
                        e.printStackTrace();
                        applyDefaultHost();
                    }
                } else{
                    //返回为空就按默认走
                    applyDefaultHost();
                }
                // Runs on every path, including the fallbacks, so the URL set is rebuilt from
                // whatever FUSE_HOST now holds. The caller receives null rather than the server
                // result, so its callback must not read from the argument.
                HostFuse.initFuseUrls();
                callback.onResponse(null);
            }
        }, LogMode.INIT);
    }

    /**
     * If a put fails, the JSONException catch keeps whatever was added so far and the request is
     * still sent.
     */
    public static void initSdk(Context context,JSONObject extChannel,JSONObject extUpdate,IRequestCallback callback) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("ext_channel",extChannel);
            requestBody.put("ext_update",extUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_INIT_SDK, requestBody, callback, LogMode.INIT);
    }

    public static void updatePlugins(Context context, JSONArray plugins,IRequestCallback callback) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("plugins",plugins);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_PLUGINS_UPDATE, requestBody, callback, LogMode.INIT);
    }

    /**
     * No callback is passed, so VolleyHttp discards the reply and any error.
     */
    public static void refreshToken(Context context, JSONObject accInfo) {
        Logger.d("refreshToken");
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("data", accInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_TENCENT_REFRESH_TOKEN, requestBody, null, LogMode.LOGIN_REGISTER);
    }

    /**
     * reg_type comes from the channel JSON or defaults to 0. When jsonChannel is null, neither
     * reg_type nor ext_channel is sent, only common and user_id.
     */
    public static void userLoginVerify(Context context,JSONObject jsonChannel, IRequestCallback callback) {
        Logger.d("user_login_verify");
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("user_id", CommonBackLoginInfo.getInstance().userId);
            if(jsonChannel!=null) {
                if(jsonChannel.has("reg_type")){
                    requestBody.put("reg_type", jsonChannel.getInt("reg_type"));
                } else{
                    //未传reg_type时默认0
                    requestBody.put("reg_type", 0);
                }
                requestBody.put("ext_channel",jsonChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_USER_LOGIN, requestBody, callback, LogMode.LOGIN_REGISTER);
    }

    /**
     * Returns without sending or calling anything when no user is signed in.
     */
    public static void reportRoleInfo(Context context,int reportType,KKKGameRoleData roleData) {
        if(TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)){
            //未登录不上报
            return;
        }
        JSONObject requestBody = null;
        try {
            // buildRoleParams supplies the body object itself; the common block and user fields
            // are added onto it.
            requestBody = buildRoleParams(roleData);
            JSONObject common = buildBaseParamsWithAction(appContext, KKKGameRoleData.ROLE_ACTION_ID);
            requestBody.put("common",common);
            // reportType is sent as a string, e.g. 2 becomes "2".
            requestBody.put("upload_type",""+reportType);
            requestBody.put("is_skip_realname", CommonBackLoginInfo.getInstance().is_skip_realname);
            requestBody.put("user_id", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_REPORT_ROLE_INFO, requestBody, null, LogMode.LOGIN_REGISTER);
    }

    /**
     * Same sign-in gate as reportRoleInfo, but here a callback is passed in; it is never invoked
     * when the user id is empty, so callers waiting on it get no reply.
     */
    public static void reportRoleOnlineTime(Context context,KKKGameRoleData roleData, IRequestCallback callback) {
        if(TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)){
            //未登录不上报
            return;
        }
        JSONObject requestBody = null;
        try {
            requestBody = buildRoleParams(roleData);
            JSONObject common = buildBaseParamsWithAction(appContext, KKKGameRoleData.ROLE_ACTION_ID);
            requestBody.put("common",common);
            // The interval is read from the login info held in CommonBackLoginInfo, not taken from
            // roleData.
            requestBody.put("interval_time", CommonBackLoginInfo.getInstance().addictionInfo_interval);
            requestBody.put("user_id", CommonBackLoginInfo.getInstance().userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_REPORT_ROLE_ONLINE_TIME, requestBody, callback, LogMode.LOGIN_REGISTER);
    }

    /**
     * Sends the plain common block, not the action variant. The whole call, callback included, is
     * skipped when no user is signed in.
     */
    public static void shareRole(Context context, int shareId, KKKGameRoleData roleData, IRequestCallback callback) {
        //直接传id值
        if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            JSONObject requestBody = null;
            try {
                requestBody = buildRoleParams(roleData);
                JSONObject common = buildBaseParams(appContext);
                requestBody.put("common", common);
                requestBody.put("share_id", "" + shareId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHttp.postEncrypted(context, HostFuse.BASIC_URI_SHARE, requestBody, callback, LogMode.NONE);
        }
    }

    /**
     *
     * @param context
     * @param realName
     * @param IDNumber 身份证号
     * @param pos
     * @param callback
     */
    public static void realNameAuth(Context context,String realName,String IDNumber,int pos,IRequestCallback callback) {
        // With no signed-in user, the callback is never called.
        if(TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)){
            //未登录不上报
            return;
        }
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("user_id", CommonBackLoginInfo.getInstance().userId);
            requestBody.put("real_name",realName);
            requestBody.put("id_card",IDNumber);
            requestBody.put("pos",pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_REAL_NAME, requestBody, callback, LogMode.LOGIN_REGISTER);
    }

    /**
     * user_id is read from the charge info, not from the signed-in session, and amount is sent as
     * a string, e.g. 6 becomes "6".
     */
    public static void createOrder(Context context, KKKGameChargeInfo chargeInfo, JSONObject extChannel,IRequestCallback callback) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject common = buildBaseParams(appContext);
            requestBody.put("common",common);
            requestBody.put("ext_channel",extChannel);
            requestBody.put("user_id",chargeInfo.getUid());
            requestBody.put("role_channel_id",chargeInfo.getCpRoleChannelId());
            requestBody.put("cp_sign",chargeInfo.getCpSign());
            requestBody.put("notify_url", chargeInfo.getCallbackURL());
            requestBody.put("callback_info", chargeInfo.getCallBackInfoCP());
            requestBody.put("new_cp_product_id", chargeInfo.getProductIdCp());
            requestBody.put("amount", "" + chargeInfo.getAmount());

            /*
             * 角色信息扩展项
             */
            JSONObject roleInfo = new JSONObject();

            // 角色服ID
            roleInfo.put("server_id", chargeInfo.getServerId());
            // 角色服名称
            roleInfo.put("server_name", chargeInfo.getServerName());
            // 角色ID
            roleInfo.put("role_id", chargeInfo.getRoleId());
            // 角色等级
            roleInfo.put("role_level", chargeInfo.getRoleLevel());
            // 角色名称
            roleInfo.put("role_name", chargeInfo.getRoleName());
            // 联盟（帮派）等级
            putIfValid("guild_level",chargeInfo.getSociatylevel(),roleInfo);

            // 要塞等级
            putIfValid("fort_level",chargeInfo.getFortlevel(),roleInfo);

            // 宠物等级
            putIfValid("pet_level",chargeInfo.getPetlevel(),roleInfo);

            requestBody.put("role_info",roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_ORDER, requestBody, callback, LogMode.PAY);
    }

    /**
     * The target URL is supplied by the caller, not read from HostFuse. In both guard branches, a
     * null jsonChannel or a null url, the callback is never invoked.
     */
    public static void orderNotice(Context context,String channelId, String url,JSONObject jsonChannel, IRequestCallback callback) {
        if(jsonChannel ==null){
            Log.e("commonsdk","jsonChannel json data is null");
        } else {
            if (url == null) {
                Log.e("commonsdk","orderNotice url is null");
                // Posted to the main looper so the toast is shown on the UI thread, whatever
                // thread calls this.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastInfo(appContext, "支付通知url为空");
                    }
                });
            } else {
                try {
                    //设置基本参数
                    JSONObject common = buildBaseParams(appContext);
                    // common is written into the caller's own jsonChannel object, so that object
                    // is changed and then sent as the whole body.
                    jsonChannel.put("common", common);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VolleyHttp.postEncrypted(context, url, jsonChannel, callback, LogMode.PAY);

            }
        }
    }

    /**
     * requestBody must be non-null: put on null throws NullPointerException, which the
     * JSONException catch does not handle. The caller's object is changed in place.
     */
    public static void huaweiOrderNotice(Context context,JSONObject requestBody, IRequestCallback callback) {

            try {
                //设置基本参数
                JSONObject common = buildBaseParams(appContext);
                requestBody.put("common", common);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_HUAWEI_ORDER_NOTICE, requestBody, callback, LogMode.PAY);
    }

    /**
     * Unlike the report methods, this sends whether or not a user is signed in.
     */
    public static void fetchRoleInfo(Context context,KKKGameRoleData roleData, IRequestCallback callback) {
        JSONObject requestBody = null;
        try {
            requestBody = buildRoleParams(roleData);
            JSONObject common = buildBaseParamsWithAction(appContext, KKKGameRoleData.ROLE_ACTION_ID);
            requestBody.put("common",common);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_GET_ROLE_INFO, requestBody, callback, LogMode.NONE);
    }

    public static void queryOrderStatus(Context context,String orderId, IRequestCallback callback) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("order_id",orderId);
            // Builds common from the context passed in rather than appContext, as uploadLog,
            // securityCheck and getSign also do.
            JSONObject common = buildBaseParams(context);
            requestBody.put("common", common);
        }catch (Exception e){
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_ORDER_STATUS, requestBody, callback, LogMode.PAY);
    }

    /**
     * Uploads through LogManager.uploadFile with the RSA public key instead of VolleyHttp, so no
     * IRequestCallback is involved. taskId is sent both as an int body field and as a string
     * argument.
     */
    public static void uploadLog(final Context context,final String userId, final int taskId, final int uploadType){
        Logger.d("上报日志执行...");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("report_task_id",taskId);
            requestBody.put("user_id",userId);
            JSONObject common = buildBaseParams(context);
            requestBody.put("common", common);
        }catch (Exception e){
            e.printStackTrace();
        }

        LogManager.uploadFile(context, uploadType, "" + taskId, HostFuse.BASIC_URL_LOG_UPLOAD, userId, requestBody, RsaTools.RSA_PUBLIC_1024_X509_PEM);
    }

    public static void securityCheck(Context context,String action, String apkSign, String apkFingerprint, IRequestCallback callback) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("apk_sign",apkSign);
            requestBody.put("apk_fingerpr",apkFingerprint);
            // action picks the common-block variant through buildBaseParamsWithAction.
            JSONObject commonParams = buildBaseParamsWithAction(context, action);
            requestBody.put("common", commonParams);
        }catch (Exception e){
            e.printStackTrace();
        }
        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URL_SECURITY_CHECK, requestBody, callback, LogMode.INIT);
    }

    public static void getSign(Context context,JSONObject ext, IRequestCallback callback) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("ext", ext);
            JSONObject commonParams = buildBaseParams(context);
            requestBody.put("common", commonParams);
        }catch (Exception e){
            e.printStackTrace();
        }

        VolleyHttp.postEncrypted(context, HostFuse.BASIC_URI_GET_SIGN, requestBody, callback, LogMode.NONE);
    }

    /**
     * Sends ext as the whole body, unencrypted, with no common block; postJson wraps the reply
     * JSON as data with code 0.
     */
    public static void getVivoOnlineVersion(Context context,JSONObject ext, IRequestCallback callback) {
        VolleyHttp.postJson(context, HostFuse.BASIC_URL_VIVO_GET_ONLINE_VERSION, ext, callback);
    }

    /**
     * Picks a built-in host from Host.ipModel; 2 and 5 share the test host, and any value outside
     * 1 to 5 leaves FUSE_HOST as it was.
     */
    static void applyDefaultHost() {
        switch (Host.ipModel) {
            case 3:
                HostFuse.FUSE_HOST = HostFuse.DEFAULT_ONLINE_HOST;
                break;
            case 2:
            case 5:
                HostFuse.FUSE_HOST = HostFuse.DEFAULT_TEST_HOST;
                break;
            case 1:
                HostFuse.FUSE_HOST = HostFuse.DEFAULT_DEMO_HOST;
                break;
            case 4:
                HostFuse.FUSE_HOST = HostFuse.DEFAULT_MAJIA_HOST;
                break;
        }
    }

}
