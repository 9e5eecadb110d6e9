/*
 * Connects the game SDK's channel interfaces to the channel's GamePlatform and GamePayManager
 * APIs, and reports every outcome through the ImplCallback saved in init. initGamesApi starts the
 * platform with the application's app key, and init then sets the floating box position and asks
 * for the floating window permission. Login and re-login hand the caller a JSON of app key,
 * timestamp, nonce and token to pass on. Payment takes two steps: getOrderId asks the server for
 * an order and keeps the channel's order JSON in orderData, and charge then pays with it. After a
 * payment finishes, orderData is cleared.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.ToastUtil;

import com.gionee.gamesdk.floatwindow.AccountInfo;
import com.gionee.gamesdk.floatwindow.GamePayCallBack;
import com.gionee.gamesdk.floatwindow.GamePayManager;
import com.gionee.gamesdk.floatwindow.GamePlatform;
import com.gionee.gameservice.ui.QuitGameCallback;
import com.gionee.gsp.GnEFloatingBoxPositionModel;
import com.jinli.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JinliChannel implements CommonInterface, IActivityCycle, IApplication, IOrder {

    /**
     * Most entry points, the lifecycle methods among them, overwrite this, so login and exit
     * callbacks use the most recently seen activity.
     */
    private Activity activity;
    static String port = "443";
    static String host = "id.gionee.com";
    static String verifyPath = "/account/verify.do";
    static String httpMethod = "POST";

    /**
     * Null means no order is ready to pay. getOrderId fills it from the server response, charge
     * reads it, and both pay callbacks set it back to null.
     */
    private String orderData = null;//创建的订单信息（json格式）

    /**
     * Set only in init. Login, charge, exit and getOrderId all report through it, so init must run
     * before them.
     */
    ImplCallback callback;

    /**
     * Set on each successful login, but getUserId does not read it.
     */
    private String userId;


    @Override
    public void init(Activity activity, KKKGameInitInfo kkkGameInitInfo, ImplCallback implCallback) {
        this.activity = activity;
        callback = implCallback;
        // The box position is set before the permission request, and init reports success (0) at
        // once without waiting for that request to finish.
        setFloatingBoxPosition(kkkGameInitInfo);
        GamePlatform.requestFloatWindowsPermission(activity);
        implCallback.initOnFinish(0, "初始化成功");
    }

    /**
     * 位置简单调整
     *
     * @param initInfo
     */
    private void setFloatingBoxPosition(KKKGameInitInfo initInfo) {
        // Only codes 0, 2, 3 and 5 move the box. For example, 5 selects RIGHT_BOTTOM, while 1 or 4
        // fall to default and keep the platform's own position.
        int location = initInfo.getLocation();
        switch (location) {
            default:
                break;
            case 3:
                GamePlatform.setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel.RIGHT_TOP);
                break;
            case 5:
                GamePlatform.setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel.RIGHT_BOTTOM);
                break;
            case 0:
                GamePlatform.setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel.LEFT_TOP);
                break;
            case 2:
                GamePlatform.setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel.LEFT_BOTTOM);
                break;
        }
    }


    @Override
    public void login(Activity activity, SdkLoginInfo sdkLoginInfo) {
        this.activity = activity;
        // Passes true where reLogin passes false; the rest of the flow is the same.
        GamePlatform.loginAccount(this.activity, true, new GamePlatform.LoginListener() {
            @Override
            public void onSuccess(AccountInfo info) {
                String playerId = info.mPlayerId;
                String token = info.mToken;
                userId = info.mUserId;
                JSONObject jsonObject = new JSONObject();
                try {
                    // ts is in milliseconds, and the nonce is the first 8 characters of a random
                    // string.
                    String currentTimeStamp = System.currentTimeMillis() + "";
                    String nonce = StringUtil.randomStr().substring(0, 8);

                    jsonObject.put("id", MetaDataUtil.getAppkey(JinliChannel.this.activity));
                    jsonObject.put("ts", currentTimeStamp);
                    jsonObject.put("nonce", nonce);
                    jsonObject.put("AmigoToken", token);
                    jsonObject.put("platform_api_version", 3);
                } catch (Exception exception) {
                }
                // The JSON is reported even if building it threw. For example, a random string
                // shorter than 8 characters makes substring throw before any put, so an empty JSON
                // goes to the caller.
                callback.onLoginSuccess(userId, info.mNickName, jsonObject, null, null);
            }

            @Override
            public void onError(Object info) {
                Logger.d("login onError , code : " + info);
                // Error and cancel both report -1, so the caller cannot tell them apart.
                callback.onLoginFail(-1);
            }

            @Override
            public void onCancel() {
                Logger.d("login onCancel");
                callback.onLoginFail(-1);
            }
        });
    }


    @Override
    public void charge(Activity activity, KKKGameChargeInfo kkkGameChargeInfo) {
        this.activity = activity;
        // getOrderId sets the state to false when the server returns an error code, and the
        // message shown here is the server's msg.
        if (!kkkGameChargeInfo.isState()) {
            ToastUtil.toastInfo(activity, kkkGameChargeInfo.getMsg());
            return;
        }
        // Still null if getOrderId was never called, if its response had no channel_result, or if
        // the last order was already paid.
        if (orderData == null) {
            ToastUtil.toastInfo(activity, "订单异常");
            return;
        }
        Logger.d("充值orderData: " + orderData);

        // orderData goes to the pay call exactly as the server sent it, as a JSON string.
        GamePayManager.getInstance().pay(activity, orderData, new GamePayCallBack() {
            @Override
            public void onPaySuccess() {
                Logger.d("charge onPaySuccess");
                callback.onPayFinish(0);
                // Cleared so the same order cannot be paid twice. The next charge needs a new
                // getOrderId.
                orderData = null;
            }

            @Override
            public void onPayFail(Exception exception) {
                Logger.d("charge onPayFail , code : " + exception);
                // -2 marks a failed payment, as opposed to 0 for success.
                callback.onPayFinish(-2);
                orderData = null;
            }

            @Override
            public void onCreateOrderSuccess(String result) {
                // Only logged; the result is not passed to the game.
                Logger.d("charge onCreateOrderSuccess , code : " + result);
            }
        });
    }


    /**
     * Uses device local time as 14 digits, year through second. A new SimpleDateFormat is built on
     * each call, and that class is not thread-safe.
     */
    private static String formatTimestamp() {
        Date nd = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(nd);
    }

    @Override
    public boolean getAdult(Activity activity) {
        this.activity = activity;
        return false;
    }


    @Override
    public void setDebug(boolean isDebug) {

    }


    @Override
    public void reLogin(Activity activity, SdkLoginInfo sdkLoginInfo) {
        this.activity = activity;
        GamePlatform.loginAccount(this.activity, false, new GamePlatform.LoginListener() {
            @Override
            public void onSuccess(AccountInfo info) {
                String playerId = info.mPlayerId;
                String token = info.mToken;
                userId = info.mUserId;
                JSONObject jsonObject = new JSONObject();
                try {
                    String currentTimeStamp = System.currentTimeMillis() + "";
                    String nonce = StringUtil.randomStr().substring(0, 8);

                    jsonObject.put("id", MetaDataUtil.getAppkey(JinliChannel.this.activity));
                    jsonObject.put("ts", currentTimeStamp);
                    jsonObject.put("nonce", nonce);
                    jsonObject.put("AmigoToken", token);
                    jsonObject.put("platform_api_version", 3);
                } catch (Exception exception) {
                }
                callback.onLoginSuccess(userId, info.mNickName, jsonObject, null, null);
            }

            @Override
            public void onError(Object info) {
                Logger.d("relogin onError , code : " + info);
                callback.onLoginFail(-1);
            }

            @Override
            public void onCancel() {
                Logger.d("relogin onCancel");
                callback.onLoginFail(-1);
            }
        });
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public boolean showExitView(Activity activity) {
        this.activity = activity;
        GamePlatform.quitGame(this.activity, new QuitGameCallback() {
            @Override
            public void onCancel() {
                // Cancel reports -1 with a "keep playing" message, and quit reports 0.
                callback.exitViewOnFinish(-1, "继续游戏");
            }

            @Override
            public void onQuit() {
                callback.exitViewOnFinish(0, "退出游戏");
            }
        });
        return true;
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData kkkGameRoleData) {

    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData kkkGameRoleData) {

    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData kkkGameRoleData) {

    }

    @Override
    public String getUserId() {
        // Reads the shared login info singleton, not this class's userId field.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public String getChannelVersion() {
        return "5.1.1.d";
    }

    @Override
    public String getChannelName() {
        return "jinli";
    }

    @Override
    public void initGamesApi(Application application) {
        // Starts the platform at the Application level with the app key read from metadata.
        GamePlatform.init(application, MetaDataUtil.getAppkey(application));
    }

    @Override
    public void attachBaseContext(Application application, Context context) {

    }

    @Override
    public void onStart(Activity activity) {
        // This and the other lifecycle methods below only record the activity.
        this.activity = activity;
    }

    @Override
    public void onRestart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        this.activity = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }


    @Override
    public void controlFlow(Activity activity, boolean isEdge) {
        this.activity = activity;
    }

    @Override
    public void getOrderId(Activity activity, final KKKGameChargeInfo chargeInfo, final IRequestCallback requestCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deliver_type", "1");
            jsonObject.put("expire_time", formatTimestamp());
            // Uses the description when it is not empty. For example, an empty description makes
            // the subject the product name.
            if (TextUtils.isEmpty(chargeInfo.getDes())) {
                jsonObject.put("subject", chargeInfo.getProductName());
            } else {
                jsonObject.put("subject", chargeInfo.getDes());
            }
            jsonObject.put("api_key", MetaDataUtil.getAppkey(activity));
            jsonObject.put("deliver_type", "1");
            jsonObject.put("submit_time", formatTimestamp());
            jsonObject.put("platform_api_version", 3);
            // The request goes out through the init callback, which must already be set. Its reply
            // comes back through this inner callback.
            callback.getOrderId(jsonObject, chargeInfo, new IRequestCallback() {//调用请求服务器的接口 获取订单
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    if (resultInfo.code == 0) {//正常返回
                        // The state is set to true even when the reply has no channel_result, and
                        // in that case charge still stops with the order error.
                        chargeInfo.setState(true);
                        try {
                            JSONObject result = new JSONObject(resultInfo.data);
                            if (result.has("ext_channel_resp")) {
                                JSONObject ext_channel_resp = result.getJSONObject("ext_channel_resp");
                                if (ext_channel_resp.has("channel_result")) {
                                    //渠道自定义的订单数据
                                    orderData = ext_channel_resp.getString("channel_result");
                                    // Parsed again as an object only to read out_order_no. If
                                    // channel_result is a string and not an object, the
                                    // JSONException is caught below; orderData is already set, and
                                    // the order id stays unchanged.
                                    JSONObject channelOrderStr = ext_channel_resp.getJSONObject("channel_result");
                                    if (channelOrderStr.has("out_order_no")) {
                                        //设置自己的订单号
                                        chargeInfo.setOrderId(channelOrderStr.getString("out_order_no"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //接口异常
                        chargeInfo.setState(false);
                        // charge shows this message when it sees the state is false.
                        chargeInfo.setMsg(resultInfo.msg);
                    }
                    // Forwarded on both branches after the charge info is updated, so the caller
                    // sees the new state and order id. If building the request throws,
                    // requestCallback is never called.
                    requestCallback.onResponse(resultInfo);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
