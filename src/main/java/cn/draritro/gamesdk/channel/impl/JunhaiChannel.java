/*
 * Connects the game SDK's channel, lifecycle, permission and application interfaces to the channel
 * SDK's static ChannelInterface calls. Login takes two steps: the SDK login result is turned into
 * a session JSON and handed to the ImplCallback with loginHandler. When a message with what 200
 * reaches that handler, it carries the verification data, which is passed back to
 * ChannelInterface.onLoginRsp. Payments, role events, exit and lifecycle events go almost directly
 * to the SDK. Events that bring no activity use the activity saved by the last init, login,
 * charge, exit or role call. Results go to the ImplCallback saved in init.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycleExt;
import cn.draritro.gamesdk.base.inter.IActivityOnRequestPermissionsResult;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.ijunhai.sdk.common.util.SdkInfo;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public class JunhaiChannel implements CommonInterface, IActivityCycleExt, IActivityOnRequestPermissionsResult, IApplication {

    private Activity activity;

    /**
     * Assigned in init; the login handler, the login, pay and exit callbacks and the logout
     * listener all depend on it.
     */
    protected ImplCallback callback;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates this
     * object. It receives the verification reply that handleLoginResult makes possible by passing
     * this handler to onLoginSuccess.
     */
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 200) {
                try {
                    String data = msg.getData().getString("data");
                    Logger.d(LogMode.LOGIN_REGISTER, "JunHai 登录校验返回" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject loginInfo = new JSONObject();
                    loginInfo.put("code", 0);
                    JSONObject dataInfo = new JSONObject();
                    dataInfo.put("uid", jsonObject.getString("user_id"));
                    dataInfo.put("token", jsonObject.getString("access_token"));
                    dataInfo.put("jh_sign", jsonObject.getString("jh_sign"));
                    loginInfo.put("loginInfo", dataInfo);
                    // Turns the reply into {code:0, loginInfo:{uid, token, jh_sign}} for the SDK.
                    // The boolean returned tells whether the SDK accepted it.
                    boolean loginSuccess = ChannelInterface.onLoginRsp(loginInfo.toString());
                    if (loginSuccess) {
                        Logger.d(LogMode.LOGIN_REGISTER, "JunHai sdk 登录校验成功");
                    } else {
                        Logger.d(LogMode.LOGIN_REGISTER, "JunHai sdk 登录校验失败");
                        // If the SDK rejects it, the user is logged out and, once the logout
                        // finishes, the game is told to switch accounts (0) whatever the logout
                        // result.
                        ChannelInterface.logout(activity, new IDispatcherCb() {
                            @Override
                            public void onFinished(int i, JSONObject jsonObj) {
                                callback.reloginOnFinish(0, "切换账号");
                            }
                        });
                    }
                } catch (Exception e) {
                    // A missing field or bad JSON fails the login, as a failed sign-in does.
                    e.printStackTrace();
                    Logger.d(LogMode.LOGIN_REGISTER,  "JunHai sdk 登录校验失败." + e.getMessage());
                    callback.onLoginFail(-1);
                }
            }
        }
    };

    @Override
    public void init(Activity activity, KKKGameInitInfo kkkGameInitInfo, ImplCallback implCallback) {
        this.activity = activity;
        this.callback = implCallback;
        Logger.d(LogMode.LOGIN_REGISTER, "JunHai init");
        ChannelInterface.init(this.activity, true, new IDispatcherCb() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                // Code 0 from the SDK means success (0), and any other code reports -1.
                if (i == 0) {
                    callback.initOnFinish(0, "初始化成功");
                    Logger.d(LogMode.LOGIN_REGISTER, "JunHai init->success");
                } else {
                    callback.initOnFinish(-1, "初始化失败");
                    Logger.d(LogMode.LOGIN_REGISTER, "JunHai init->fail");
                }
            }
        });
    }

    @Override
    public void login(Activity activity, SdkLoginInfo sdkLoginInfo) {
        Logger.d(LogMode.LOGIN_REGISTER, "JunHai login");
        this.activity = activity;
        ChannelInterface.login(this.activity, new IDispatcherCb() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                if (i == 0) {
                    // Only a result code of 0 goes on to session building; any other code reports
                    // -1.
                    JunhaiChannel.this.handleLoginResult(jsonObject);
                } else {
                    callback.onLoginFail(-1);
                    Logger.d(LogMode.LOGIN_REGISTER, "JunHai login->fail");
                }
            }
        }, new AccountActionListener() {
            @Override
            public void onAccountLogout() {
                // A logout started from the SDK's own UI is reported to the game as an account
                // switch.
                callback.reloginOnFinish(0, "切换账号");
            }
        });
    }

    /**
     * Builds the session JSON that the caller sends for verification: game, game channel and
     * channel ids, plus the SDK's uid and session id.
     */
    private void handleLoginResult(JSONObject loginResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_id", SdkInfo.getInstance().getGameId());
            jsonObject.put("game_channel_id", ChannelInterface.getGameChannelId());
            jsonObject.put("channel_id", ChannelInterface.getChannelID());
            jsonObject.put("uid", (String) loginResult.get("uid"));
            jsonObject.put("session_id", (String) loginResult.get("session_id"));
            // User id and name are empty because the real ids arrive only when the verification
            // reply reaches loginHandler.
            callback.onLoginSuccess("", "", jsonObject, null, loginHandler);
        } catch (Exception e) {
            // A missing uid or session_id throws inside get, which is only printed here, so no
            // login result of any kind reaches the game.
            e.printStackTrace();
        }
    }

    @Override
    public void charge(Activity activity, KKKGameChargeInfo kkkGameChargeInfo) {
        this.activity = activity;
        // A null charge info is ignored, and then no pay result is reported.
        if (null != kkkGameChargeInfo) {
            PayParam param = new PayParam();
            param.setRealPayMoney(kkkGameChargeInfo.getAmount()); //充值金额
            param.setOrderId(kkkGameChargeInfo.getOrderId());// 充值订单ID
            param.setRoleId(kkkGameChargeInfo.getRoleId());// 角色ID
            param.setRoleName(kkkGameChargeInfo.getRoleName());// 角色名称
            param.setServerId(kkkGameChargeInfo.getServerId());// 区服ID
            param.setProductID(kkkGameChargeInfo.getProductId());// 商品ID
            // Each charge pays for exactly one item, and the pay extra parameter is always an
            // empty JSON.
            param.setProductCount(1);// 商品数量
            param.setProductName(kkkGameChargeInfo.getProductName());// 商品名字
            param.setPayInfo(kkkGameChargeInfo.getDes());// 扩展信息
            param.setNotifyUrl(kkkGameChargeInfo.getChannelNotifyUrl()); // 订单回调地址
            param.setPayExtra(new JSONObject()); // 第三方扩展参数

            ChannelInterface.buy(this.activity, param, new IDispatcherCb() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    int payResult = i;
                    // Code 0 reports success (0), and any other code reports -2.
                    if (payResult == 0) {
                        callback.onPayFinish(0);
                    } else {
                        callback.onPayFinish(-2);
                    }
                }
            });
        }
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
        // Re-login runs the full login flow again.
        login(this.activity, sdkLoginInfo);
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public boolean hasExitView() {
        // Returning true tells the caller to exit through showExitView.
        return true;
    }

    @Override
    public boolean showExitView(Activity activity) {
        /**
         * 退出
         */
        this.activity = activity;
        ChannelInterface.exit(this.activity, new IDispatcherCb() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                switch (i) {
                    // Code 25: the SDK showed its own exit UI. Exit is reported only when content
                    // is present and not 33. For example, a missing content gives 33 and nothing
                    // is reported.
                    case 25:
                        Logger.d(LogMode.LOGIN_REGISTER, "JunHai showExitDialog->EXIT_WITH_UI");
                        if (jsonObject.optInt("content", 33) != 33) {
                            callback.exitViewOnFinish(0, "游戏退出");
                        }
                        break;
                    // Code 26: the SDK showed no UI, so a local confirm dialog is built on the
                    // saved activity.
                    case 26:
                        Logger.d(LogMode.LOGIN_REGISTER, "JunHai showExitDialog->EXIT_NO_UI");
                        new AlertDialog.Builder(JunhaiChannel.this.activity)
                                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continue only closes the dialog and reports nothing.
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.exitViewOnFinish(0, "游戏退出");
                                        dialog.dismiss();
                                    }
                                })
                                .setMessage("确定要退出游戏吗？")
                                .create()
                                .show();
                        break;
                    // Other codes report nothing to the game.
                    default:
                        break;
                }
            }
        });
        // Always returns true, because the result comes later through the callback.
        return true;
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData kkkGameRoleData) {
        this.activity = activity;
        if (null != kkkGameRoleData) {
            UserUploadParam param = buildUploadParam(kkkGameRoleData);
            // The action type marks the event: 2 here is role creation, 1 is role login and 3 is a
            // level change.
            param.setActionType(2);
            ChannelInterface.uploadUserData(activity, param);
        }
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData kkkGameRoleData) {
        this.activity = activity;
        if (null != kkkGameRoleData) {
            UserUploadParam param = buildUploadParam(kkkGameRoleData);
            param.setActionType(1);
            ChannelInterface.uploadUserData(activity, param);
        }
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData kkkGameRoleData) {
        this.activity = activity;
        if (null != kkkGameRoleData) {
            UserUploadParam param = buildUploadParam(kkkGameRoleData);
            param.setActionType(3);
            ChannelInterface.uploadUserData(activity, param);
        }
    }

    /**
     * Copies the role data into an upload parameter. Numeric fields held as strings are parsed,
     * and values that cannot be parsed become 0.
     */
    private UserUploadParam buildUploadParam(KKKGameRoleData kkkGameRoleData) {
        UserUploadParam param = new UserUploadParam();
        param.setServerId(kkkGameRoleData.getServerId());
        param.setServerName(kkkGameRoleData.getServerName());
        param.setRoleId(kkkGameRoleData.getRoleId());
        param.setRoleName(kkkGameRoleData.getRoleName());
        param.setRoleLevel(toIntOrDefault(kkkGameRoleData.getRoleLevel(), 0));
        param.setPartyName(kkkGameRoleData.getPartyName());
        param.setVipLevel(toIntOrDefault(kkkGameRoleData.getVipLevel(), 0));
        param.setBalance(toIntOrDefault(kkkGameRoleData.getUserMoney(), 0));
        // The career level is always sent as 0.
        param.setCareer_level(0);
        param.setRoleCreateTime(toLongOrDefault(kkkGameRoleData.getRoleCTime(), 0L));
        param.setRoleUpdateTime(toLongOrDefault(kkkGameRoleData.getRoleLevelMTime(), 0L));
        param.setRolePower(kkkGameRoleData.getPower());
        return param;
    }


    /**
     * d is replaced only when parsing succeeds. For example, "12" gives 12, while "12.5", "" or
     * null print a stack trace and return d.
     */
    private int toIntOrDefault(String v, int d) {
        try {
            d = Integer.parseInt(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Same as toIntOrDefault but returns a long, so large time values do not overflow an int.
     */
    private long toLongOrDefault(String v, long d) {
        try {
            d = Long.parseLong(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public String getUserId() {
        // Reads the shared login info singleton, which is filled outside this class.
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public String getChannelVersion() {
        return "3.11";
    }

    @Override
    public String getChannelName() {
        return "junhai";
    }

    @Override
    public void onStart(Activity activity) {
        ChannelInterface.onStart(activity);
        // After the SDK's onStart, this calls the activity's own focus handler with true.
        activity.onWindowFocusChanged(true);
    }

    @Override
    public void onRestart(Activity activity) {
        ChannelInterface.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ChannelInterface.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ChannelInterface.onPause(activity);

    }

    @Override
    public void onStop(Activity activity) {
        ChannelInterface.onStop(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        ChannelInterface.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelInterface.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        ChannelInterface.onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Boolean hasFocus) {
        // Uses the saved activity and not a passed one, so it does nothing useful until some entry
        // point has saved an activity.
        ChannelInterface.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void controlFlow(Activity activity, boolean isEdge) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ChannelInterface.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Integer requestCode, String[] permissions, Integer[] grantResults) {
        // Unboxes the results into the int[] the SDK takes. For example, {0, -1} becomes {0, -1}.
        // A null array stays null, and a null element would throw on unboxing.
        int[] results = null;
        if(null != grantResults) {
            results = new int[grantResults.length];
            for (int i = 0 ; i < grantResults.length ; i++) {
                results[i] = grantResults[i];
            }
        }

        ChannelInterface.onRequestPermissionsResult(activity, requestCode, permissions, results);
    }


    @Override
    public void initGamesApi(Application application) {

        // Of all the callbacks, only save-instance-state does anything.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // Matches by class name, so a recreated instance of the saved activity's class
                // still has its state forwarded. Nothing is forwarded before an activity has been
                // saved.
                if(null != JunhaiChannel.this.activity && null != activity) {
                    if (TextUtils.equals(JunhaiChannel.this.activity.getClass().getName(), activity.getClass().getName())) {
                        ChannelInterface.onSaveInstanceState(activity, bundle);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    @Override
    public void attachBaseContext(Application application, Context context) {

    }

}
