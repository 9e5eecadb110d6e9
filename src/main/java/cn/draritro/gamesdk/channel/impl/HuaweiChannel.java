/*
 * Adapts Huawei Mobile Services to the game SDK's channel interfaces. init loads credentials and
 * services, login runs a chain of HMS tasks, and charge runs an in-app purchase chain whose
 * results are sent on to the game server. Sign-in and purchase screens are launched with request
 * codes 1000 to 4000 and come back through onActivityResult, which routes each code back into its
 * chain. Login goes from sign-in to the current player, a GAMEBEGIN event and the extra player
 * info, then to notifyLoginSuccess, which also looks for purchases that were paid but not yet
 * delivered. Each paid purchase is sent with its signature through the callback and consumed after
 * a server answer; otherwise CountDownTimers retry it and keep orderPending set, so getOrderId
 * refuses new orders meanwhile. The callback, player, players client, pending flag and timer list
 * are static, so the static purchase-check methods share them with every instance and need init to
 * have stored the callback first.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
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
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 渠道：华为HMS
 */

public class HuaweiChannel implements CommonInterface, IActivityCycle, IApplication, IOrder {


    /**
     * Nearly every interface method overwrites this, so it holds the most recently passed
     * activity. queryProductInfo checks it for null, and notifyLoginSuccess uses it for the
     * owned-purchase check.
     */
    private Activity activity;
    /**
     * Filled from index 0 of the credential array in init, and sent as "appId" in the login JSON.
     */
    private String appId;
    /**
     * Filled from index 1 of the credential array in init, and sent as "cpId" in the login JSON.
     */
    private String cpId;
    /**
     * Set only after the current player is fetched, and cleared by reLogin. submitGameBegin and
     * submitGameEnd do nothing while it is null, and handlePlayerExtraInfo calls through it.
     */
    private static PlayersClient playersClient = null;
    /**
     * Taken from index 3 of the credential array read in init.
     */
    private String hmsExtra;
    /**
     * Set by handleCurrentPlayer. It supplies the player id, sign timestamp, level and sign for
     * the login JSON, and the player id for the GAMEBEGIN and GAMEEND events.
     */
    private static Player currentPlayer = null;
    /**
     * Holds the last request passed to charge, so that request code 4000 in onActivityResult can
     * restart the purchase with the same product.
     */
    private KKKGameChargeInfo chargeInfo = null;
    /**
     * Static, so the static purchase methods (checkOwnedPurchases, the retry timers,
     * checkHuaWeiConsumptionInfo) report through whatever callback the last init stored.
     */
    private static ImplCallback callback = null;
    /**
     * Stays -1 unless the extra player info says the player is real-name verified; then it becomes
     * 1 for an adult and 0 for a minor, and is sent as "hasAdult".
     */
    private int adultStatus = -1;
    /**
     * While true, getOrderId refuses new orders with code 1019. It is set by startRetryTimer and
     * cleared in the timer's onFinish, when a timer-driven check gets a server answer, or when
     * cancelTimers stops the timers.
     */
    private static boolean orderPending = false;
    /**
     * Each startRetryTimer call appends here, and cancelTimers cancels everything listed. Entries
     * are not removed when a timer finishes or is cancelled.
     */
    private static List<CountDownTimer> timers = new ArrayList();
    /**
     * Created in init after the credentials load. onResume and onPause skip the float window while
     * it is still null.
     */
    BuoyClient buoyClient = null;
    /**
     * Used for the update check started in init; onDestroy releases its callback if it was
     * created.
     */
    AppUpdateClient appUpdateClient = null;

    /**
     * A null credential array reports -1 and returns before any client is created, so later
     * lifecycle calls find buoyClient and appUpdateClient null.
     */
    @Override
    public void init(Activity activity, KKKGameInitInfo kkkGameInitInfo, final ImplCallback callback) {
        this.activity = activity;
        this.callback = callback;
        Logger.d(LogMode.INIT, "hms初始化");
        // The array must have at least four entries, because indexes 0, 1 and 3 are read below.
        String[] hmsCrendentialInfo = MetaDataUtil.getHuaWeiHMS(this.activity);
        if (hmsCrendentialInfo == null) {
            callback.initOnFinish(-1, "初始化失败，参数为空");
        } else {
            this.appId = hmsCrendentialInfo[0];
            this.cpId = hmsCrendentialInfo[1];
            this.hmsExtra = hmsCrendentialInfo[3];
            JosApps.getJosAppsClient(activity).init();

            // Success goes to the game before the ad info is read and the update check starts, so
            // those finish after the caller has been told init is done.
            this.callback.initOnFinish(0, "华为HMS初始化成功");
            // Stores the ad tracking JSON, or null when the market provider gives none, in the
            // shared config constants.
            kkkGameInitInfo.getConfig().getConstants().ext_ad = this.readExtAdInfo(this.activity);
            // 开放能力内容获取客户端
            buoyClient = Games.getBuoyClient(activity);
            appUpdateClient = JosApps.getAppUpdateClient(activity);
            // Of the four update callbacks, only onUpdateInfo acts; the market and store error
            // callbacks are left empty.
            appUpdateClient.checkAppUpdate(activity, new CheckUpdateCallBack() {
                @Override
                public void onUpdateInfo(Intent intent) {
                    if (intent != null) {

                        //0：取更新结果码
                        int status = intent.getIntExtra("status", -1);
                        //1：取更新错误码，用来表示更新失败的原因
                        int failCode = intent.getIntExtra("failcause", -1);
                        //2：取更新错误信息，用来表示更新失败的详细原因（定位用）
                        String failReason = intent.getStringExtra("failreason");
                        //3：强制更新时用户是否取消
                        boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                        // 用户按钮行为信息
                        intent.getIntExtra("buttonstatus", -1);
                        // 用来替代标签,展示apk更新详细信息
                        Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                        Logger.d(LogMode.INIT, "onUpdateInfo status: " + status + " , code : " + failCode
                                + " , reason : " + failReason + " , isExit: " + isExit);
                        // The dialog appears only when the serialized extra really is an
                        // ApkUpgradeInfo. The compulsoryUpdateCancel flag read above is passed
                        // straight through to it.
                        if (info instanceof ApkUpgradeInfo) {
                            ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                            appUpdateClient.showUpdateDialog(activity, upgradeInfo, isExit);
                            Logger.d(LogMode.INIT, "updateContent : " + upgradeInfo.toString());
                        }
                    }
                }

                @Override
                public void onMarketInstallInfo(Intent intent) {

                }

                @Override
                public void onMarketStoreError(int i) {

                }

                @Override
                public void onUpdateStoreError(int i) {

                }
            });

            // Obtains the analytics instance for this activity; the returned object is not kept.
            HiAnalytics.getInstance(activity);
        }
    }

    //登录
    private void signIn(Activity activity) {
        HuaweiIdAuthService mAuthManager;
        HuaweiIdAuthParams authParams;
        // Uses the game default auth parameters, so the sign-in screen asks for the account scope
        // HMS games expect.
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        authParams = authParamsHelper.createParams();
        mAuthManager = HuaweiIdAuthManager.getService(activity, authParams);
        Intent intent = mAuthManager.getSignInIntent();
        // Request code 1000 must match the case in onActivityResult that calls handleSignInResult.
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    public void login(Activity activity, SdkLoginInfo loginInfo) {
        this.activity = activity;
        signIn(activity);
    }

    /**
     * Clears the session state before signing in again. With transactionId empty, submitGameEnd
     * will not send an end event for the old session, and the new sign-in fills player and client
     * afresh.
     */
    @Override
    public void reLogin(Activity activity, SdkLoginInfo loginInfo) {
        this.activity = activity;
        this.transactionId = "";
        this.playersClient = null;
        this.currentPlayer = null;
        this.signIn(activity);
    }

    /**
     * While a retry timer holds orderPending, this answers code 1019 and also reports a failed
     * payment without contacting the server. Otherwise it asks the callback for an order, tagged
     * with platform_api_version 4.
     */
    @Override
    public void getOrderId(Activity activity, final KKKGameChargeInfo chargeInfo, final IRequestCallback requestCallback) {
        if (orderPending) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = 1019;
            resultInfo.data = null;
            resultInfo.msg = "上个订单尚在处理中，请稍等1分钟再下单";
            requestCallback.onResponse(resultInfo);
            callback.onPayFinish(-1);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platform_api_version", 4);
                this.callback.getOrderId(jsonObject, chargeInfo, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        // Non-empty data marks the charge info as usable. Any other answer blanks
                        // the order id and marks the state false, so a stale id from an earlier
                        // order is not reused.
                        if (result != null && !TextUtils.isEmpty(result.data)) {
                            chargeInfo.setState(true);
                        } else {
                            chargeInfo.setOrderId("");
                            chargeInfo.setState(false);
                        }
                        chargeInfo.setMsg(result.msg);
                        requestCallback.onResponse(result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the charge info so request code 4000 can rerun this method, then asks IAP whether the
     * environment is ready before any product query.
     */
    @Override
    public void charge(Activity activity, final KKKGameChargeInfo chargeInfo) {
        Logger.d(LogMode.PAY, "华为支付charge. " + chargeInfo.toString());
        this.activity = activity;
        this.chargeInfo = chargeInfo;
        //检测Iap Service
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Only a non-null readiness result continues to the product query.
                if (result != null) {
                    Logger.d(LogMode.PAY, "支持华为hms Iap支付服务");
                    queryProductInfo(activity, chargeInfo);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "不支持华为hms Iap支付服务");
                // Failure goes to the game first. A resolution started below only runs afterwards,
                // and its return under request code 2000 is also answered with -1 in
                // onActivityResult.
                callback.onPayFinish(-1);
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = status.getStatusCode();
                    switch (returnCode) {
                        // For 60050, the status's own resolution activity is started under request
                        // code 2000 if one exists. For 60054, a region-not-supported toast is
                        // shown. Any other code gets only the -1 already sent.
                        case 60050:
                            if (status.hasResolution()) {
                                try {
                                    status.startResolutionForResult(activity, 2000);
                                } catch (IntentSender.SendIntentException exp) {
                                    Logger.d(LogMode.PAY, "SendIntentException : " + exp.getMessage());
                                }
                            }
                            break;
                        case 60054:
                            ToastUtil.toastInfo(activity, "所在地区不支持该支付");
                            break;
                    }
                }
            }
        });
    }

    /**
     * The null check uses the activity field, not the parameter. A null field or charge info ends
     * the flow silently, with no pay result.
     */
    private void queryProductInfo(Activity activity, KKKGameChargeInfo chargeInfo) {
        Logger.d(LogMode.PAY, "obtainProductInfo. ");
        if (this.activity == null || chargeInfo == null) {
            return;
        }

        List<String> productIdList = new ArrayList<>();
        productIdList.add(chargeInfo.getProductId());
        ProductInfoReq req = new ProductInfoReq();
        // Price type 0 is HMS IAP's consumable type. It matches the type used by
        // requestPurchaseIntent and checkOwnedPurchases, so the purchases made here are the ones
        // those checks find and consume.
        req.setPriceType(0);
        req.setProductIds(productIdList);
        Task<ProductInfoResult> task = Iap.getIapClient(this.activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // The product list is fetched but not used; a successful query only opens the way
                // to the purchase intent.
                result.getProductInfoList();
                requestPurchaseIntent(activity, chargeInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Logger.d("获取商品信息失败. returnCode:" + returnCode);
                    callback.onPayFinish(-1);
                } else {
                    Logger.d("获取商品信息失败. " + e.getMessage());
                    callback.onPayFinish(-1);
                }
            }
        });
    }

    /**
     * Puts the game's callback info into the developer payload, which comes back inside
     * InAppPurchaseData and is logged when delivery fails. The payment screen is launched under
     * request code 3000, which onActivityResult sends to handlePurchaseResult.
     */
    private void requestPurchaseIntent(Activity activity, KKKGameChargeInfo chargeInfo) {
        Logger.d(LogMode.PAY, "createPurchaseIntent. ");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(chargeInfo.getProductId());
        req.setDeveloperPayload(chargeInfo.getCallBackInfo());
        req.setPriceType(0);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    Logger.d(LogMode.PAY, "createPurchaseIntent. result is null");
                    callback.onPayFinish(-1);
                    return;
                }
                Status status = result.getStatus();
                // Without a resolution intent, only a log line is written and no pay result is
                // sent.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 3000);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.d(LogMode.PAY, "createPurchaseIntent. exp=" + e.getMessage());
                        callback.onPayFinish(-1);
                    }
                } else {
                    Logger.d(LogMode.PAY, "createPurchaseIntent. status.hasResolution()=false");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "支付失败 : " + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // For 60055, the resolution opens under request code 4000, and its return
                    // reruns charge with the saved chargeInfo. For 60051, the owned-purchase check
                    // runs; handlePurchaseResult treats 60051 as an unconsumed order. Every other
                    // status code fails the payment.
                    switch (apiException.getStatusCode()) {
                        case 60055:
                            try {
                                apiException.getStatus().startResolutionForResult(activity, 4000);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                callback.onPayFinish(-1);
                            }
                            break;
                        case 60051:
                            checkOwnedPurchases(activity, null);
                            break;
                        default:
                            callback.onPayFinish(-1);
                            break;
                    }
                }
            }
        });
    }

    /**
     * This channel has no exit view, person view or adult query. These methods and the empty role
     * and flow hooks below only record the activity and return false where a value is needed.
     */
    @Override
    public boolean showExitView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public boolean hasExitView() {
        return false;
    }


    @Override
    public boolean getAdult(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    @Override
    public void controlFlow(Activity activity, boolean isEdge) {
        this.activity = activity;

    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        this.activity = activity;
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        this.activity = activity;
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        this.activity = activity;
    }

    /**
     * USERID
     */
    @Override
    public String getUserId() {
        // Reads the user id held by the shared login-info singleton, not the Huawei player id.
        return CommonBackLoginInfo.getInstance().userId;
    }

    /**
     * 返回渠道SDK版本号
     *
     * @return
     */
    @Override
    public String getChannelVersion() {
        return "5.0.4.303";
    }

    @Override
    public String getChannelName() {
        return "huawei";
    }

    /**
     * Timers are cancelled first, which also clears orderPending. Then GAMEEND is sent for the
     * stored transaction, and the update client's callback is released.
     */
    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
        this.cancelTimers();
        this.submitGameEnd();
        if (appUpdateClient != null) {
            appUpdateClient.releaseCallBack();
        }
    }

    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRestart(Activity activity) {
        this.activity = activity;

    }

    /**
     * Shows the float window on resume and hides it on pause. Both are no-ops when init never
     * created the client.
     */
    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
        if (buoyClient != null) {
            buoyClient.showFloatWindow();
        }
    }

    @Override
    public void onPause(Activity activity) {
        this.activity = activity;
        if (buoyClient != null) {
            buoyClient.hideFloatWindow();
        }

    }

    @Override
    public void onStop(Activity activity) {
        this.activity = activity;
    }

    /**
     * Routes the request codes used by this class. 1000 is sign-in, 2000 is the IAP environment
     * resolution (always a failed payment), 3000 is the payment screen, and 4000 is the
     * purchase-intent resolution (which restarts charge). Other codes are ignored, since results
     * from other components arrive here too.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        switch (requestCode) {
            case 1000:
                this.handleSignInResult(activity, data);
                break;
            case 2000:
                this.callback.onPayFinish(-1);
                break;
            case 3000:
                this.handlePurchaseResult(activity, data);
                break;
            case 4000:
                this.charge(activity, this.chargeInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }

    /**
     * Registers the Application with HMS so its services can find it before any activity-level
     * call.
     */
    @Override
    public void initGamesApi(Application application) {
        HuaweiMobileServicesUtil.setApplication(application);
    }

    /**
     * Overlays the AGConnect configuration with agconnect-services.json from the app's assets. The
     * stream is opened lazily when the configuration is read; if opening fails, the trace is
     * printed and null is returned.
     */
    @Override
    public void attachBaseContext(Application application, Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        config.overlayWith(new LazyInputStream(context) {
            public InputStream get(Context context) {
                InputStream stream = null;
                try {
                    stream = context.getAssets().open("agconnect-services.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return stream;
            }
        });
    }

    /**
     * A null intent only toasts and returns, without onLoginFail. A parsed auth result leads to
     * handleCurrentPlayer, and a parse failure reports login failure -2.
     */
    private void handleSignInResult(final Activity activity, Intent data) {
        if (null == data) {
            Logger.d("signIn intent is null");
            ToastUtil.toastInfo(activity, "授权失败 , msg : signIn intent is null");
            return;
        }
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId result) {
                Logger.d(LogMode.LOGIN_REGISTER, "sign in success");
                // handle player properties
                handleCurrentPlayer(activity, result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "sign in fail：" + e.getMessage());
                e.printStackTrace();
                callback.onLoginFail(-2);
            }
        });
    }

    /**
     * The AuthHuaweiId argument is not read. Player and client are stored only after
     * getCurrentPlayer succeeds, which is what submitGameBegin's guard waits for.
     */
    private void handleCurrentPlayer(Activity activity, AuthHuaweiId result) {
        Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo");
        Task<Player> playerTask = Games.getPlayersClient(activity).getCurrentPlayer();
        playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player result) {
                Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo -> onSuccess. ");
                currentPlayer = result;
                playersClient = Games.getPlayersClient(activity);
                submitGameBegin();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo -> onFailure. " + e.getMessage());
                e.printStackTrace();
                callback.onLoginFail(-2);
            }
        });
    }

    /**
     * Filled from the GAMEBEGIN response. It is passed to getPlayerExtraInfo and used as the
     * GAMEEND event id, so the end event pairs with its begin. reLogin empties it, and
     * submitGameEnd needs it non-empty.
     */
    private String transactionId = "";

    /**
     * Nothing happens while player or client is unset. Otherwise it sends a GAMEBEGIN event under
     * a fresh random UUID and reads "transactionId" from the JSON reply before loading the extra
     * player info.
     */
    private void submitGameBegin() {
        Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin");
        if (currentPlayer != null && playersClient != null) {
            String eventId = UUID.randomUUID().toString();
            Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin. eventId : " + eventId);
            Task<String> task = playersClient.submitPlayerEvent(currentPlayer.getPlayerId(), eventId, "GAMEBEGIN");
            task.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject startGame = new JSONObject(result);
                        transactionId = startGame.getString("transactionId");
                        Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. transactionId : " + transactionId);
                        handlePlayerExtraInfo();
                    } catch (Exception e) {
                        Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. exception" + e.getMessage());
                        e.printStackTrace();
                        callback.onLoginFail(-2);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onFailure. " + e.getMessage());
                    e.printStackTrace();
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        String errorCode = "rtnCode : " + apiException.getStatusCode();
                        // Status 7022 still moves on to the extra info, with transactionId
                        // unchanged (empty after reLogin). Every other ApiException code fails the
                        // login.
                        if (apiException.getStatusCode() == 7022) {
                            handlePlayerExtraInfo();
                        } else {
                            callback.onLoginFail(-2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the stored transaction id as the event id. Success and failure are only logged, so the
     * game is never told the outcome.
     */
    private void submitGameEnd() {
        if (currentPlayer != null && playersClient != null && !TextUtils.isEmpty(transactionId)) {
            Task<String> task = playersClient.submitPlayerEvent(currentPlayer.getPlayerId(), transactionId, "GAMEEND");
            task.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(LogMode.LOGIN_REGISTER, "submit end event success traceId : " + result);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ApiException apiException = (ApiException) e;
                            String errorMsg = "submit end event fail " + "rtnCode:" + apiException.getStatusCode();
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Asks for real-name and adult status for the current transaction. A null result fails the
     * login. A player who is not real-name verified leaves adultStatus unchanged, then login
     * success is reported.
     */
    private void handlePlayerExtraInfo() {
        Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo");
        Task<PlayerExtraInfo> task = playersClient.getPlayerExtraInfo(transactionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo result) {
                if (result == null) {
                    Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onSuccess. playerExtraInfo=null");
                    callback.onLoginFail(-2);
                    return;
                }
                Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onSuccess. " +
                        "IsRealName: " + result.getIsRealName() +
                        ", IsAdult: " + result.getIsAdult() +
                        ", PlayerId: " + result.getPlayerId() +
                        ", PlayerDuration: " + result.getPlayerDuration());
                if (result.getIsRealName()) {
                    if (result.getIsAdult()) {
                        adultStatus = 1; // 已认证与成年
                    } else {
                        adultStatus = 0; // 已认证与未成年
                    }
                }
                notifyLoginSuccess();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onFailure. " + e.getMessage());
                        e.printStackTrace();
                        callback.onLoginFail(-2);
                    }
                });
    }

    /**
     * Builds the login JSON from the credentials and the stored player. The level is sent as text,
     * so level 12 becomes "12". The player id goes to onLoginSuccess as the first argument and an
     * empty string as the second. A JSON error is only printed, and no login result is sent then.
     */
    private void notifyLoginSuccess() {
        try {
            JSONObject loginJsonObject = new JSONObject();
            loginJsonObject.put("appId", appId);
            loginJsonObject.put("cpId", cpId);
            loginJsonObject.put("ts", currentPlayer.getSignTs());
            loginJsonObject.put("playerId", currentPlayer.getPlayerId());
            loginJsonObject.put("playerLevel", String.valueOf(currentPlayer.getLevel()));
            loginJsonObject.put("playerSign", currentPlayer.getPlayerSign());
            loginJsonObject.put("hasAdult", adultStatus);
            loginJsonObject.put("platform_api_version", 4);
            this.callback.onLoginSuccess(currentPlayer.getPlayerId(), "", loginJsonObject, null, null);

            Logger.d(LogMode.PAY,"用户授权成功,检测掉单情况...");
            // Running the owned-purchase check right after login sends on purchases that were paid
            // in an earlier session but never confirmed by the server.
            checkOwnedPurchases(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets orderPending and starts a 35-second timer with 1-second ticks. Each check this timer
     * starts is given the timer, so a server answer cancels it and clears the flag early.
     */
    private static void startRetryTimer(final Activity activity) {
        Logger.d(LogMode.PAY, "补单失败 , 开启定时器轮询");
        orderPending = true;
        CountDownTimer timer = new CountDownTimer(35000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are truncated to whole seconds. Case 30 has no break
                // and falls into case 20, so a check runs at about 5 s and again at about 15 s
                // after start. onFinish clears the flag and makes a third check at 35 s.
                switch ((int) (millisUntilFinished / 1000)) {
                    case 30:
                        Logger.d(LogMode.PAY, "5s后重试");
                    case 20:
                        Logger.d(LogMode.PAY, "10s后重试");
                        checkOwnedPurchases(activity, this);
                        break;
                }
            }

            @Override
            public void onFinish() {
                Logger.d(LogMode.PAY, "20s后重试");
                orderPending = false;
                checkOwnedPurchases(activity, this);
            }
        };
        timer.start();
        // Kept so cancelTimers can stop it when the activity is destroyed.
        timers.add(timer);
    }

    /**
     * Cancels every retry timer created in this process, because the list is static. This stops
     * retries from firing after the activity is destroyed. No onFinish runs then, so orderPending is
     * cleared here; the owned-purchase check at the next login resends the undelivered purchase.
     */
    private static void cancelTimers() {
        // The list is created with the class and only ever added to, so the loop covers every
        // timer started since then, including finished ones; cancelling a finished timer has no
        // effect.
        if (timers != null && timers.size() > 0) {
            for (CountDownTimer countDownTimer : timers) {
                countDownTimer.cancel();
            }
        }
        orderPending = false;
    }


    /**
     * Returns silently when the intent or callback is missing. Cases are matched by value, not
     * order: 60000 logs the cancel and falls into default, which fails the payment. -1 and 60051
     * run the owned-purchase check without a pay result. 0 verifies and delivers the purchase.
     */
    private void handlePurchaseResult(final Activity activity, final Intent data) {
        if (data == null || callback == null) {
            return;
        }
        final PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        switch (purchaseResultInfo.getReturnCode()) {
            case 60000:
                Logger.d(LogMode.PAY, "User cancel payment");
            default:
                callback.onPayFinish(-1);
                break;
            case -1:
            case 60051:
                Logger.d(LogMode.PAY, "存在未消耗的订单,检查补单...");
                checkOwnedPurchases(activity, null);
                break;
            case 0:
                try {

                    // Parses the purchase JSON. A parse error goes to the catch below and fails
                    // the payment.
                    final InAppPurchaseData purchase = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                    int purchaseState = purchase.getPurchaseState();
                    // Only purchase state 0 is sent to the server with its signature. Any other
                    // state fails the payment without delivery.
                    if (purchaseState == 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", purchaseResultInfo.getInAppPurchaseData());
                        jsonObject.put("signature", purchaseResultInfo.getInAppDataSignature());
                        callback.noticeOrderWithResult(jsonObject, new IRequestCallback() {
                            @Override
                            public void onResponse(ResultInfo result) {
                                // The purchase is consumed only after the server answers code 0.
                                // Until then it stays owned, so obtainOwnedPurchases can still
                                // return it for the retry checks. On other codes the game gets no
                                // pay result here, and delivery is left to the retry timer.
                                if (result.code == 0) {
                                    consumePurchase(activity, purchase.getPurchaseToken());
                                    callback.onPayFinish(0);
                                } else {
                                    Logger.d(LogMode.PAY, "发货失败 , " + purchase.getDeveloperPayload());
                                    startRetryTimer(activity);
                                }
                            }
                        });
                    } else {
                        callback.onPayFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPayFinish(-1);
                }
                break;
        }
    }

    /**
     * Consumes the purchase by its token. The result is only logged, and a failed consume leaves
     * the purchase owned, so the next owned-purchase check sends it to the server again.
     */
    private static void consumePurchase(final Activity activity, String purchaseToken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Logger.d(LogMode.PAY, "释放华为订单成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "释放华为订单失败");
                e.printStackTrace();
            }
        });
    }

    /**
     * Public static entry that runs an owned-purchase check without a timer. It uses the static
     * callback, so init must have run in this process first.
     */
    public static void checkHuaWeiConsumptionInfo(Activity activity) {
        checkOwnedPurchases(activity, null);
    }

    /**
     * Fetches owned consumable purchases and sends each one in state 0, with its signature,
     * through the callback. The data and signature lists are read at the same index, so entry 1 of
     * the data is paired with entry 1 of the signatures. A failed fetch is only logged.
     */
    private static void checkOwnedPurchases(final Activity activity, final CountDownTimer timer) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        try {
                            final InAppPurchaseData data = new InAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                            int purchaseState = data.getPurchaseState();
                            if (purchaseState == 0) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("data", result.getInAppPurchaseDataList().get(i));
                                jsonObject.put("signature", result.getInAppSignature().get(i));
                                callback.noticeOrderWithResult(jsonObject, new IRequestCallback() {
                                    @Override
                                    public void onResponse(ResultInfo result) {
                                        // 服务端请求失败，下次再去轮询
                                        if (result.code != -1) {
                                            Logger.d(LogMode.PAY, "服务端已返回通知结果, " + data.getDeveloperPayload());
                                            // Only a timer-driven check cancels its timer and
                                            // clears orderPending; a check started with no timer
                                            // leaves the flag as it is.
                                            if (timer != null) {
                                                timer.cancel();
                                                orderPending = false;
                                            }
                                            consumePurchase(activity, data.getPurchaseToken());
                                        }
                                    }
                                });
                            } else {
                                Logger.d(LogMode.PAY, "订单支付状态 !=0  " + data.getDeveloperPayload());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.d(LogMode.PAY, "检查商品发货情况失败 , " + e.getMessage());

                    }
                });
    }

    /**
     * Reads ad tracking info from the app market content provider. More than four columns gives
     * version "2" with the track id from column 4. Three or four columns gives version "1" with
     * column 0. Fewer columns, an empty track id, or any exception returns null.
     */
    private JSONObject readExtAdInfo(Context context) {
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        ContentResolver resolver;
        resolver = context.getContentResolver();

        // The package name goes into the selection-arguments slot of query; the projection and
        // selection are both null.
        String[] projection = {context.getPackageName()};
        Cursor cr = null;
        try {
            cr = resolver.query(uri, null, null, projection, null);
            if (cr != null) {
                // The result of moveToFirst is not checked. On an empty cursor the getString call
                // throws, and the catch below returns null.
                cr.moveToFirst();
                JSONObject ext_ad = null;
                String type = null;
                String trackId = null;
                if (cr.getColumnCount() > 4) {
                    type = "2";
                    trackId = cr.getString(4);
                } else if (cr.getColumnCount() > 2) {
                    type = "1";
                    trackId = cr.getString(0);
                }
                if (TextUtils.isEmpty(trackId)) {
                    Logger.d(LogMode.INIT, "未获取到华为投放广告信息");
                    return null;
                }
                ext_ad = new JSONObject();
                ext_ad.put("version", type);
                ext_ad.put("trackId", trackId);
                Logger.d(LogMode.INIT, "init ext_ad : " + ext_ad.toString());
                return ext_ad;
            }
        } catch (Exception e) {
            Logger.d(LogMode.INIT, "获取华为投放广告信息异常");
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception path.
            if (cr != null) {
                cr.close();
            }
        }
        return null;
    }
}
