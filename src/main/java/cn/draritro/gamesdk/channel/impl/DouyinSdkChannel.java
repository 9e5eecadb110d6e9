/*
 * Adapts the Douyin game SDK to the shared channel interface. The SDK itself is set up in
 * initGamesApi from the Application, using keys from meta-data, so init only stores the
 * ImplCallback and reports success at once. login and reLogin share one status callback that turns
 * the result into onLoginSuccess or onLoginFail, and charge maps the pay result onto onPayFinish.
 * Role reports, the exit view and most lifecycle hooks do nothing; only resume and pause reach the
 * SDK.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.Utils;

import com.ss.union.game.sdk.SdkParamsConfig;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.gamecommon.netlib.HttpException;
import com.ss.union.login.sdk.LogoutCallback;
import com.ss.union.login.sdk.StatusCallback;
import com.ss.union.sdk.pay.PayRequestData;
import com.ss.union.sdk.pay.SSPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音SDK
 *
 */
public class DouyinSdkChannel implements CommonInterface, IActivityCycle, IApplication {
    /**
     * Set by init and read by the login and pay callbacks, so init must run before either.
     */
    protected ImplCallback callback;
    private String appId;
    private String appIdSp; //渠道appId
    private String privateKey;

    @Override
    public void init(Activity activity, KKKGameInitInfo params, ImplCallback callback) {
        this.callback = callback;
        // Success is reported here without any SDK call; the SDK setup happens in initGamesApi.
        callback.initOnFinish(0, "初始化成功");
    }

    @Override
    public void login(Activity activity, SdkLoginInfo params) {
        //调用SDK登录接口
        SsGameApi.tryLogin(activity, 2, statusCallback);
    }

    /**
     * login and reLogin share this callback, so both report through the same success and failure
     * path.
     */
    private StatusCallback statusCallback = new StatusCallback<String>() {

        //登录成功，在回调中获取登录的信息
        @Override
        public void onSuccess(String token, long userId, String openId, int iStatus) {
            JSONObject ext = new JSONObject();
            try {
                // Only the open id goes into ext. It also serves as the user id passed to
                // onLoginSuccess, with an empty name.
                ext.put("open_id", openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DouyinSdkChannel.this.callback.onLoginSuccess("" + openId, "", ext, null, null);
        }

        //登录过程中出现异常
        @Override
        public void onException(Exception e) {
            // Any exception during login is reported as -1.
            DouyinSdkChannel.this.callback.onLoginFail(-1);
        }
    };

    @Override
    public void charge(Activity activity, KKKGameChargeInfo params) {
        // The order id, description and amount go to the SDK as given; this channel does not
        // divide the amount by 100.
        SsGameApi.tryPay(activity, new PayRequestData(
                params.getOrderId(), Utils.getDes(params), params.getAmount()), new SSPayCallback() {
            @Override
            public void onPayResult(int code, String result) {
                // Code 0 reports 0; any other code reports -2.
                if(code == 0) {
                    DouyinSdkChannel.this.callback.onPayFinish(0);
                }else {
                    DouyinSdkChannel.this.callback.onPayFinish(-2);
                }
            }
        });
    }

    @Override
    public boolean hasExitView() {
        // This channel has no exit dialog of its own, which matches showExitView returning false.
        return false;
    }

    @Override
    public boolean showExitView(Activity activity) {
        return false;
    }

    @Override
    public String getChannelName() {
        return "douyin";
    }

    @Override
    public String getChannelVersion() {
        return "3.4.4";
    }

    @Override
    public boolean getAdult(Activity activity) {
        return false;
    }

    @Override
    public void setDebug(boolean isDebug) {

    }

    @Override
    public boolean showPersonView(Activity activity) {
        return false;
    }

    @Override
    public void controlFlow(Activity activity, boolean isEdge) {

    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData data) {

    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData data) {

    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {

    }

    @Override
    public void reLogin(Activity activity, SdkLoginInfo params) {
        // Switching account reuses statusCallback, so the new account is reported as a normal
        // login success.
        SsGameApi.tryChangeAccount(activity, statusCallback);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    private LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void onFailure(HttpException e) {

        }

        /**
         * 注销接口调用成功，可以在这里执行游戏注销后的业务逻辑
         */
        @Override
        public void onSuccess() {

        }
    };


    @Override
    public void onStart(Activity activity) {

    }


    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause are the only lifecycle events forwarded to the SDK.
        SsGameApi.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        SsGameApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public String getUserId() {
        // The user id is read from the shared login info singleton, not from the Douyin callback.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public void initGamesApi(Application mApp) {
        // Reads the app id, the channel app id and the pay private key from the Application's
        // meta-data. SsGameApi is configured with them only here, and login and pay both go
        // through SsGameApi.
        appId = MetaDataUtil.getAppIdSting(mApp);
        appIdSp = MetaDataUtil.getAppIdSpString(mApp);
        privateKey = MetaDataUtil.getGamePrivateKey(mApp);
        //初始化SsGameApi
        SdkParamsConfig config = new SdkParamsConfig.Builder().buildClientKeyForOne(appId)
                .buildPayKeyForOne(privateKey).buildClientKeyForDouYin(appIdSp).build();
        SsGameApi.init(mApp, config);
    }

    @Override
    public void attachBaseContext(Application mApp, Context base) {

    }

}
