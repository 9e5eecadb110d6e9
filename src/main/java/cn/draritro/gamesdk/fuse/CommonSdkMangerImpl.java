/*
 * Runs a game SDK that joins a server-side common layer with a channel layer reached through
 * ReflectInvoker. The constructor builds the channel manager, initApplication and initChannelSdk
 * prepare both layers, and initSdk posts message 200, whose chain fetches hosts, checks downtime,
 * loads the static mInitBean and then shows privacy, update and notice dialogs. callInitResult
 * merges both layers' init states into what the game is told. login, charge and role reports are
 * gated by flags set along that chain, and inner classes handle order responses, share replies,
 * anti-addiction results and network changes to the update download.
 */
package cn.draritro.gamesdk.fuse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.apm.datasdk.DataInsideEntity;
import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.Avenger;
import cn.draritro.gamesdk.base.Version;
import cn.draritro.gamesdk.base.entity.AppUpdate;
import cn.draritro.gamesdk.base.entity.ChannelFunctionName;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.IWXApi;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.inter.KKKAdCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.track.ActionIDUtils;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Constants;
import cn.draritro.gamesdk.base.util.EntityCloneUtil;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PhoneInfoUtil;
import cn.draritro.gamesdk.base.util.ScheduledWorker;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.fuse.bean.RealNameResult;
import cn.draritro.gamesdk.fuse.bean.init.H5Config;
import cn.draritro.gamesdk.fuse.bean.init.InitBean;
import cn.draritro.gamesdk.fuse.bean.init.InitNotice;
import cn.draritro.gamesdk.fuse.bean.init.PrivacyNotice;
import cn.draritro.gamesdk.fuse.bean.order.OrderResult;
import cn.draritro.gamesdk.fuse.bean.share.ShareInfo;
import cn.draritro.gamesdk.fuse.http.ApmInitializer;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.fuse.http.VolleyHttp;
import cn.draritro.gamesdk.fuse.media.CacheOrderInfo;
import cn.draritro.gamesdk.fuse.media.MediaOrderDbUtils;
import cn.draritro.gamesdk.fuse.media.MediaTrackHandler;
import cn.draritro.gamesdk.fuse.media.MediaTrackImpl;
import cn.draritro.gamesdk.fuse.media.MediaTrackUtils;
import cn.draritro.gamesdk.fuse.media.PollingUtils;
import cn.draritro.gamesdk.fuse.media.plugins.TouTiaoAdVideoPlugin;
import cn.draritro.gamesdk.fuse.util.BuglyUserHelper;
import cn.draritro.gamesdk.fuse.util.ConfirmTipDialog;
import cn.draritro.gamesdk.fuse.util.LoadingDialogHelper;
import cn.draritro.gamesdk.fuse.util.NoticeDialog;
import cn.draritro.gamesdk.fuse.util.NoticeDialog2;
import cn.draritro.gamesdk.fuse.util.NoticeDialogFactory;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import cn.draritro.gamesdk.fuse.util.RealNameDialog;
import cn.draritro.gamesdk.fuse.util.TipsFuseConfirmDialog;
import cn.draritro.gamesdk.fuse.util.TipsFuseDialog;
import cn.draritro.gamesdk.fuse.util.UpdateDialog;
import cn.draritro.gamesdk.fuse.util.share.ShareContentBuilder;
import cn.draritro.gamesdk.fuse.util.share.WxShareHelper;
import cn.draritro.tools.AppUtils;
import cn.draritro.tools.SDCardUtils;
import cn.draritro.tools.TKIDUtils;
import cn.draritro.tools.device.DeviceInfoUtils;
import cn.draritro.tools.download2.DownloadJob;
import cn.draritro.tools.download2.DownloadJobListener;
import cn.draritro.tools.msa.MsaHandler;
import cn.draritro.tools.msa.MsaInitCallback;
import cn.draritro.tools.thread.ThreadManager;
import cn.draritro.tools.view.dialog.CircleProgressLoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields except mInitBean, webCallback and confirmDialog, which are
 * static and so shared by every instance. The no-argument constructor leaves config, constants and
 * channelManager null, so only the two-argument constructor prepares an instance for init.
 */
public class CommonSdkMangerImpl {

    /**
     * Channel name as reported by the channel layer through reflection. The empty default makes
     * initSdk and getCachedChannelName fetch it again, and initChannelSdk overwrites it after the
     * channel init call.
     */
    private String channelName = "";

    /**
     * Read from metadata in initChannelSdk and -1 until then; doCharge, the share registration,
     * the update dialog and the notice flow compare it against fixed channel ids to choose their
     * paths.
     */
    private int platformChannelId = -1;

    private String channelVersion = "";

    /**
     * Web-based notice built by NoticeDialogFactory when the server notice carries a half-screen
     * url; the plain text notice uses popupDialog instead.
     */
    private Dialog noticeDialog;

    /**
     * Created by showUpdateDialog each time the update dialog is built. The dialog's download
     * button and NetworkChangeReceiver start, pause and resume it, with downloading tracking
     * whether it runs.
     */
    private DownloadJob downloadJob;

    /**
     * Update settings parsed from the init response by parseAppUpdate; null when the server sent
     * no update config, which makes shouldShowUpdate return false.
     */
    private AppUpdate appUpdate;

    private Activity activity;

    private UpdateDialog updateDialog;

    private String tapTapAppId;

    /**
     * Text notice dialog reused for the downtime notice (level 1000) and the server notice (level
     * 2000); dialogListener dismisses it and may end the process.
     */
    private NoticeDialog2 popupDialog;

    /**
     * Set only by checkServerNotice when the current time falls inside the downtime window; once
     * true, initChannelSdk and login return early and the init result reports failure.
     */
    private boolean serverMaintenance = false;

    private boolean sdkInitialized = false;

    /**
     * Starts true so login and charge are not held back during the delay of about 15 seconds
     * before package verification; only a failed verification sets it false, after which the
     * process is ended.
     */
    private boolean packageSafe = true;

    /**
     * Set by sendRoleData once role data passes validation; charge only shows a reminder toast
     * while it is still false.
     */
    private boolean roleReported = false;

    /**
     * Records that sysInitInfo went to the channel so reLogin does not send it again; login sends
     * it on every call regardless of this flag.
     */
    private boolean sysInitInfoSent = false;

    /**
     * True while the update download runs. The download button and NetworkChangeReceiver check it
     * so the job is not started twice, and a failure or a loss of network clears it.
     */
    private boolean downloading;

    //启动app重试次数
    private int initRetryCount = 0;

    /**
     * Last response of the server init request, kept as received even when it carries an error
     * code.
     */
    private ResultInfo resultInfo;

    /**
     * Game callback saved by initChannelSdk; init, login and real-name results are reported
     * through it, so methods that use it need initChannelSdk to have run first.
     */
    private KKKGameCallBack gameCallback;

    private Context appContext;

    private RealNameDialog realNameDialog;

    private CircleProgressLoadingDialog loadingDialog;

    /**
     * Connectivity receiver registered on the activity in initChannelSdk and unregistered in
     * onDestroy through the same stored activity.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Starts true so login waits while the init flow may still show privacy, update or notice
     * dialogs. It is cleared when the notice is reached, when the update dialog is cancelled, when
     * the low-storage dialog is confirmed, or when callInitResult sees a mixed init state.
     */
    private boolean forceUpdating = true;

    /**
     * Cleared when the server init answers with an error code other than -1; after that, login no
     * longer calls retryInit when mInitBean is null.
     */
    private boolean initRetryEnabled = true;

    /**
     * Copied from the server notice's blockLogin in showNotice; the value 1 makes login and
     * reLogin report failure and makes the notice buttons end the process.
     */
    private int initBlocked = 0;

    /**
     * Role data from the last accepted sendRoleData; the online timer, the GM page, the bind-phone
     * page and sharing all require it.
     */
    private KKKGameRoleData roleData;

    private TipsFuseDialog tipsDialog;

    /**
     * Keeps the anti-addiction callback from opening a second real-name dialog, and from showing
     * its confirm dialog again, while one real-name dialog is open.
     */
    private boolean realNameShowing;

    /**
     * Static, so the confirm dialog built for the first activity is reused by every later status 2
     * response and keeps the prompt text it was created with.
     */
    private static TipsFuseConfirmDialog confirmDialog;

    private Dialog forceUpdateDialog;

    /**
     * Parsed server init config: null before the first successful init response and reset to null
     * at the start of each non-null response. Static so invokeTrackSdkUpdate can read the update
     * config without an instance.
     */
    public static InitBean mInitBean;

    /**
     * Set while a background thread waits for forceUpdating to clear; login and reLogin return
     * immediately while it is set.
     */
    private boolean loginInProgress = false;

    /**
     * Marks a login call that passed the earlier gates; it stays set while the waiting thread runs
     * and is cleared just before a login goes ahead.
     */
    private boolean loginQueued = false;

    /**
     * Schedules the periodic online-time report; created on first use by startRoleOnlineWork and
     * cancelled by reLogin, onDestroy and anti-addiction results.
     */
    private ScheduledWorker roleOnlineWorker;

    /**
     * Ad-monitoring tracker, created in initApplication only when a media plugin id is configured;
     * every use checks it for null.
     */
    private MediaTrackHandler mediaTrackHandler;

    private KKKGameInitInfo initInfo;

    /**
     * Channel callback created in initChannelSdk from the current gameCallback and
     * mediaTrackHandler; it is passed to the channel init and to order polling.
     */
    private FuseCallbackHandler fuseCallback;

    /**
     * Loading dialog shown while an order is created; doCharge cancels a leftover one and
     * ChargeOrderCallback cancels it when the response arrives.
     */
    private Dialog chargeLoadingDialog;

    private TouTiaoAdVideoPlugin videoPlugin;

    //渠道初始化状态。-1：未触发回调，0：成功
    int channelInitState = -1;
    //融合初始化共通状态。-1：未触发回调，0:成功，1:失败
    private int commonInitState = -1;

    /**
     * Read from metadata in the constructor. For H5 games the init success carries the H5 url as
     * its message and reaches the game at most once.
     */
    private boolean h5Game = false;

    /**
     * Makes sure the H5 init success reaches the game only once, whichever of the two success
     * branches in callInitResult runs first.
     */
    private boolean initCallbackSent = false;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread building this
     * object. Message codes select steps: 200 starts the init chain, 100, 101 and 102 report
     * download done, progress and failure, 300 registers the share app id, 302 to 304 drive
     * sharing, and 911 ends the process.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Posted by initSdk and retryInit. Hosts are fetched first; their callback starts the
            // downtime check and, on a pool thread, the delayed package verification.
            if (msg.what == 200) {
                Logger.d(LogMode.INIT, "开始执行融合初始化流程...");

                RequestApi.fetchHost(activity, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        checkServerNotice();

                        //在子线程中处理耗时操作
                        ThreadManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The action id is read before the sleep, so the verification is
                                // tied to the action current at init time rather than one reset
                                // later by login or share.
                                final String apmActionId = ActionIDUtils.getActionID();
                                //延迟15秒后执行包体安全检测
                                try {
                                    // Verification starts 15 seconds after the host fetch answers;
                                    // an interrupt is only logged and lets verification start
                                    // early.
                                    Thread.sleep(15 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                //提前初始化一下包体MD5值
                                CommonParamMap.initPackageFileMd5();
                                PackageVerifier.getInstance().verify(activity, apmActionId, new PackageVerifyCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        Logger.d(LogMode.INIT, "包体安全验证通过");
                                        //包体正常
                                        packageSafe = true;
                                    }

                                    @Override
                                    public void onFailure(String s, final int type) {
                                        Logger.d(LogMode.INIT, "包体安全异常");

                                        // Login and charge are blocked at once; the toast and the
                                        // exit run on the UI thread, and message 911 ends the
                                        // process one second after the toast.
                                        packageSafe = false;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.toastInfo(activity, "包体安全异常");
                                                handler.sendEmptyMessageDelayed(911, 1000);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            } else if (msg.what == 100) {
                if (updateDialog != null) {
                    // Clears the install file and moves the dialog to its done state; the tracking
                    // event is sent even when no update dialog exists.
                    updateDialog.setInstallFile(null);
                    updateDialog.setState(UpdateDialog.STATE_DONE);
                }
                invokeTrackSdkUpdate(appContext, 80004);
            } else if (msg.what == 102) {
                // onDownloadStateChanged clears downloading before posting 102, so the toast
                // appears unless a network reconnect restarted the job in between.
                if (!downloading) {
                    ToastUtil.toastInfo(activity, "下载失败，请检查存储权限是否为允许");
                }
            } else if (msg.what == 101) {
                if (updateDialog != null) {
                    // msg.obj holds the boxed long download size set in onDownloading.
                    updateDialog.setDownloadSize((long) msg.obj);
                }

            } else if (msg.what == 300) {
                // Posted by callInitResult once the server init has answered. It registers a share
                // app id, checked in order: channel metadata for channel ids 33 and 86, then a
                // manifest id, then sysInitInfo's init_login_register.login.wx_appid, then
                // union.appConfig.wxAppId. The metadata step does not stop the later ones, so a
                // second registration may follow.
                if (mInitBean == null) {
                    return;
                }

                int channelId = MetaDataUtil.getPlatformChannelId(activity);
                if (channelId == 33 || channelId == 86) {
                    try {
                        // The app id is taken from index 2 of the returned array; a short array or
                        // missing data throws, and the exception is only logged.
                        String[] infos = MetaDataUtil.getQQGameData(activity);
                        String wxAppId = infos[2];
                        Logger.d(LogMode.INIT, "获取腾讯渠道的wxAppId = " + wxAppId);
                        if (!TextUtils.isEmpty(wxAppId)) {
                            WxShareHelper.register(activity.getApplicationContext(), wxAppId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A manifest id, when present, takes precedence over both server-supplied ids.
                String k3WXAppID = MetaDataUtil.getK3WXAppID(activity);
                if (!TextUtils.isEmpty(k3WXAppID)) {
                    Logger.d(LogMode.INIT, "Manifest 配置了微信APPID，加载此APPID用于本地调试");
                    WxShareHelper.register(activity.getApplicationContext(), k3WXAppID);
                } else {
                    //从渠道初始化信息中获取wx_appid
                    if (mInitBean.sysInitInfo != null) {
                        try {
                            JSONObject initLoginRegister = mInitBean.sysInitInfo.getJSONObject("init_login_register");
                            if (Utils.hasJsonKey(initLoginRegister, "login")) {
                                JSONObject login = initLoginRegister.getJSONObject("login");
                                if (Utils.hasJsonKey(login, "wx_appid")) {
                                    String wxAppId = login.getString("wx_appid");
                                    if (!TextUtils.isEmpty(wxAppId)) {
                                        WxShareHelper.register(activity.getApplicationContext(), wxAppId);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (mInitBean.union.appConfig != null) {
                        //融合获取init_app_config中的wxAppId
                        try {
                            String wxAppId = mInitBean.union.appConfig.wxAppId;
                            Logger.d(LogMode.INIT, "融合获取init_app_config wx_appId" + wxAppId);
                            if (!TextUtils.isEmpty(wxAppId)) {
                                WxShareHelper.register(activity.getApplicationContext(), wxAppId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (msg.what == 302) {
                // Posted 300 ms after the share config is loaded; shares WxShareHelper.shareInfo
                // with the shareType chosen by the share extend function.
                WxShareHelper.hideLoading();
                WxShareHelper.share(WxShareHelper.shareInfo, shareType);
            } else if (msg.what == 303) {
                WxShareHelper.hideLoading();
            } else if (msg.what == 304) {
                // Posted one second after a share response; delivers success, with an empty
                // string, only when the game gave a callback.
                if (wxShareApi == null || wxShareApi.shareCallback == null) {
                    return;
                }
                Logger.d("fuse 分享回调通知给游戏");
                wxShareApi.shareCallback.onSuccess("");

            } else if (msg.what == 911) {
                // Reached after a failed package verification: finishes the activity, then
                // terminates the process.
                activity.finish();
                System.exit(0);
            }
        }
    };
    private Constants constants;
    /**
     * Handles only the left button. Level 1000, the downtime notice, always ends the process. For
     * other notices, urlType 1 opens the url in an external viewer and ends the process when login
     * is blocked; urlType 0 opens FuseWebActivity and keeps the dialog; a notice without url is
     * dismissed and ends the process when login is blocked.
     */
    private NoticeDialog2.ItemClickListener dialogListener = new NoticeDialog2.ItemClickListener() {
        @Override
        public void onItemClick(View view, int level, int actionId, String url, int urlType) {
            switch (actionId) {
                case NoticeDialog2.ACTION_LEFT:
                    //强制显示的公告，点击确认按钮直接结束游戏
                    if (level == 1000) {
                        popupDialog.dismiss();
                        activity.finish();
                        System.exit(0);
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            if (urlType == 1) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                                //拦截登录的公告，点击后直接结束游戏
                                if (initBlocked == 1) {
                                    popupDialog.dismiss();
                                    activity.finish();
                                    System.exit(0);
                                }
                            } else {
                                //跳转web页面渲染
                                if (urlType == 0) {
                                    FuseWebActivity.start(appContext, url);
                                }
                            }
                        } else {
                            popupDialog.dismiss();
                            //拦截登录的公告，点击后直接结束游戏
                            if (initBlocked == 1) {
                                popupDialog.dismiss();
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAction(View view, String action) {

        }
    };

    /**
     * Called when a polled cached order completes; forwards its price as amount and its order id
     * to the media tracker as a successful order.
     */
    CacheOrderInfo.CacheOrderCallback cacheOrderCallback = new CacheOrderInfo.CacheOrderCallback() {
        @Override
        public void onOrderFinish(CacheOrderInfo orderInfo) {
            if (mediaTrackHandler != null) {
                Map<String, String> extra = new HashMap<>();
                extra.put("amount", orderInfo.getPrice());
                extra.put("order_id", orderInfo.getOrderId());
                mediaTrackHandler.onOrderSuccess(appContext, extra);
            }
        }
    };

    private Config config;

    private Object channelManager;

    /**
     * Set by openBindPhonePage just before the bind-phone web page opens; public and static so it
     * can be reached without this instance.
     */
    public static ICallback webCallback;

    /**
     * Caller's callback for getAgreementConfig; kept so requestFuseInit can answer it again once
     * the init data arrives.
     */
    private ICallback agreementCallback = null;

    public ICallback mRealNameCallback;

    /**
     * Passed to WxShareHelper.share: 0 when the requested shareType is 1, and 1 for any other
     * value; it is also sent with the share tracking event.
     */
    private int shareType = 0;

    /**
     * Created once by the first share and handed to the channel via setFuseWxApi; later shares
     * only replace its callback.
     */
    private WxShareCallback wxShareApi = null;

    public CommonSdkMangerImpl() {

    }

    /**
     * Order matters here: hosts and the request layer are set up first, and the shared config
     * constants get the SDK version before createChannelManager receives that config.
     */
    public CommonSdkMangerImpl(Context context, Config config) {

        h5Game = MetaDataUtil.getH5GameFlag(context);

        //加载域名列表
        HostFuse.initHostUrls();
        RequestApi.initWithTracking(context, config);

        this.config = config;
        this.config.constants.sdkVersion = Version.FUSE_VERSION_NAME;
        this.config.constants.huawei_company_name = "示范工作室";
        this.constants = config.constants;
        channelManager = createChannelManager(context, config);
    }

    /**
     * 获取渠道初始化管理类
     */
    private Object createChannelManager(Context context, Config config) {
        // Returns the cached manager, so only the first successful call reaches ReflectInvoker. A
        // null result leaves channelManager null, which makes initSdk and initChannelSdk report
        // failure, and a later call tries again.
        if (channelManager != null) {
            return channelManager;
        }
        Logger.d("call cn.draritro.fuse.channel.ChannelManager");
        channelManager = ReflectInvoker.createManager(context, config);
        return channelManager;
    }

    /**
     * 融合插桩分包
     */
    public void attachBaseContext(Application application, Context base) {
        // The channel hook runs before crash reporting is set up; any exception from that setup is
        // only logged.
        ReflectInvoker.invoke(ChannelFunctionName.attachBaseContext, new Class[]{Application.class, Context.class}, new Object[]{application, base});

        try {
            if (Utils.isBuglyAccessable(application)) {
                BuglyUserHelper.init(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化application
     */
    public void initApplication(Application context) {
        // Stored before the process check, so appContext is set in every process; a process whose
        // name differs from the package name then returns and skips channel, OAID, media and video
        // setup.
        appContext = context;

        //仅在主进程中进行初始化
        if (!context.getPackageName().equals(AppUtils.getProcessName(context))) {
            Logger.d("return initGamesApi");
            return;
        }

        if (Utils.isBuglyAccessable(context)) {
            BuglyUserHelper.init(context);
        }

        ReflectInvoker.invoke(ChannelFunctionName.initApplication, new Class[]{Application.class}, new Object[]{context});
        try {
            Logger.d(LogMode.INIT, "init msa do try ");
            // OAID setup runs only on API levels above 23; its result, its error and any thrown
            // exception are only logged.
            if (Build.VERSION.SDK_INT > 23) {
                MsaHandler.getInstance().init(context, new MsaInitCallback() {
                    @Override
                    public void success(String oaid) {
                        Logger.d(LogMode.INIT, "init msa success : " + oaid);
                    }

                    @Override
                    public void error(int code, String msg) {
                        Logger.d(LogMode.INIT, " msa error ，code :" + code + ", msg :" + msg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(LogMode.INIT, "init msa throw try...");
        }

        // Created once; a negative plugin id means no media tracking, which is why every later use
        // checks mediaTrackHandler for null.
        if (mediaTrackHandler == null && MediaTrackUtils.getPluginId(context) >= 0) {
            mediaTrackHandler = MediaTrackImpl.getMediaTrackHandler(context);
            mediaTrackHandler.onInit(context);
        }

        // The class check runs first, so the plugin is only touched when its class is present; it
        // is created once and only when enabled.
        if (hasTouTiaoPlugin() && TouTiaoAdVideoPlugin.isEnable(context) && videoPlugin == null) {
            videoPlugin = new TouTiaoAdVideoPlugin(context);
            videoPlugin.initSdk(context);
        }
    }

    /**
     * 本地SDK初始化
     */
    public void initSdk(final Activity context, KKKGameInitInfo initInfo, KKKGameCallBack callBack) {
        // Needs the channelManager built by the constructor; activity keeps the value from
        // whichever call set it first.
        Logger.d(LogMode.INIT, "initCommonSdk···");

        if (channelManager == null) {
            callBack.initOnFinish(-1, "初始化失败，平台id参数错误，请检查配置清单");
            ToastUtil.toastInfo(context, "平台id参数错误，请检查配置清单");
            return;
        }

        if (activity == null) {
            this.activity = context;
        }

        CommonParamMap.init(context);

        // Channel version and name are fetched again only when still empty, then put into the
        // common request parameters.
        if (TextUtils.isEmpty(channelVersion)) {
            channelVersion = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelVersion, null, null);
        }
        CommonParamMap.put("platform_version", channelVersion);

        if (TextUtils.isEmpty(channelName)) {
            Logger.e(LogMode.INIT, "初始化获取channel参数为空，重新获取");
            channelName = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelName, null, null);
        }
        CommonParamMap.put("channel", channelName);

        if (Utils.isBuglyAccessable(context)) {
            Logger.d(LogMode.INIT, "设置Bugly应用信息");
            try {
                BuglyUserHelper.setUserInfo(context, channelName, channelVersion, MetaDataUtil.getGameId(context) + "", MetaDataUtil.getChanleId(context) + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tapTapAppId = MetaDataUtil.getTapTapAppId(context);

        // Starts the asynchronous init chain on the handler: hosts, downtime check, server init
        // and the delayed package verification.
        handler.sendEmptyMessage(200);

        // videoPlugin exists only when initApplication found the plugin class and it was enabled.
        if (hasTouTiaoPlugin()) {
            if (videoPlugin != null) {
                videoPlugin.initVideo(context);
            }
        }

        // Reports activation and starts order polling with fuseCallback, which is null unless
        // initChannelSdk has already run. Looper.loop runs this thread's message queue and does
        // not return until that looper quits.
        if (mediaTrackHandler != null) {
            Log.d("media_report", "授权后进行激活上报打点");
            mediaTrackHandler.onActive(context);
            Looper.prepare();

            mediaTrackHandler.executeOrderPolling(context, fuseCallback, cacheOrderCallback);
            Looper.loop();
        }
    }

    /**
     * 融合渠道SDK初始化
     */
    public void initChannelSdk(final Activity context, KKKGameInitInfo initInfo,
                               KKKGameCallBack callback) {
        // Stores the callback and init info, then validates configuration in order, reporting -1
        // through callback.initOnFinish and returning at the first failed check; the channel is
        // initialised only after every check passes.
        Logger.d(LogMode.INIT, "initChannelSdk···");

        // Context and activity are only filled when empty, so earlier values from initApplication
        // or initSdk are kept.
        if (this.appContext == null) {
            this.appContext = context;
        }
        if (this.activity == null)
            this.activity = context;

        platformChannelId = MetaDataUtil.getPlatformChannelId(context);

        gameCallback = callback;
        this.initInfo = initInfo;
        CommonParamMap.mActivity = activity;

        initInfo.setConfig(this.config);

        constants.fromId3k = initInfo.getFromId3k();

        // The device-side debug flag forces debug mode even when the game passed false, and the
        // resulting value sets both logging switches.
        boolean isDev = PhoneInfoUtil.getOWNDebug(context);
        if (isDev)
            initInfo.setDebug(true);

        if (initInfo.isDebug()) {
            Logger.DEBUG = true;
            ToastUtil.DEBUG = true;
        } else {
            Logger.DEBUG = false;
            ToastUtil.DEBUG = false;
        }

        // A game id of 0 counts as missing and stops init.
        if (TextUtils.isEmpty(MetaDataUtil.getGameId(context) + "")
                || (MetaDataUtil.getGameId(context) + "").equals("0")) {
            ToastUtil.toastInfo(activity, "fuse_cfg.properties 没有配3KWAN_GAMEID等参数");
            Logger.e("初始化失败，fuse_cfg.properties 没有配3KWAN_GAMEID等参数");
            callback.initOnFinish(-1, "初始化失败，fuse_cfg.properties 没有配3KWAN_GAMEID等参数");
            return;
        }

        // An empty package id or one equal to "0" stops init.
        String packageId = MetaDataUtil.get3kPackageId(context);
        if (TextUtils.isEmpty(packageId) || packageId.equals("0")) {
            ToastUtil.toastInfo(activity, "fuse_cfg.properties 没有配3KWAN_PackageID参数");
            Logger.e("初始化失败，fuse_cfg.properties 没有配3KWAN_PackageID参数");
            callback.initOnFinish(-1, "初始化失败，fuse_cfg.properties 没有配3KWAN_PackageID参数");
            return;
        }

        if (this.initInfo.getRate() < 0
                || TextUtils.isEmpty(this.initInfo.getProductName())) {
            ToastUtil.toastInfo(context, "初始化参数错误！");
            callback.initOnFinish(-1, "初始化失败，初始化参数错误！");
            return;
        }

        if (initInfo.getRate() < 0
                || TextUtils.isEmpty(initInfo.getProductName())) {
            ToastUtil.toastInfo(context, "初始化参数错误！Rate<0或ProductName为空");
            callback.initOnFinish(-1, "初始化失败，Rate<0或ProductName为空");
            return;
        }

        //融合停服时不再继续初始化
        if (serverMaintenance) {
            // Set by an earlier downtime check: once maintenance was seen, further channel init
            // calls are refused.
            callback.initOnFinish(-1, "已经停机，停止初始化init");
            return;
        }

        if ((channelManager == null)) {
            channelManager = createChannelManager(context, config);
        }

        if (channelManager == null) {
            callback.initOnFinish(-1, "初始化失败，平台id参数错误，请检查配置清单");
            ToastUtil.toastInfo(context, "平台id参数错误，请检查配置清单");
            return;
        }

        //注册网络状态变化广播
        IntentFilter filter = new IntentFilter();
        // NetworkChangeReceiver pauses and resumes the update download on connectivity changes;
        // onDestroy unregisters it through the same stored activity.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        activity.registerReceiver(networkReceiver, filter);

        // Opens login, charge and hasExitView, which all check this flag.
        sdkInitialized = true;

        //创建渠道回调对象
        fuseCallback = new FuseCallbackHandler(activity, this, gameCallback, config, platformChannelId, mediaTrackHandler);

        // The channel is initialised with fuseCallback as its ImplCallback, so channel results
        // arrive through FuseCallbackHandler.
        ReflectInvoker.invoke(ChannelFunctionName.init, new Class[]{Activity.class, KKKGameInitInfo.class, ImplCallback.class}, new Object[]{context, initInfo, fuseCallback});

        // Name and version are read again after the channel init; an empty name ends init with -1.
        channelName = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelName, null, null);
        channelVersion = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelVersion, null, null);

        Logger.d(channelName + "|" + channelVersion);
        if (TextUtils.isEmpty(channelName)) {
            callback.initOnFinish(-1, "初始化失败，平台初始化失败，请尝试重启");
            ToastUtil.toastInfo(context, "融合平台初始化失败，请尝试重启 channelName is empty");
            return;
        }

        if (this.constants != null) {
            this.constants.channelName = channelName;
            this.constants.channelVersion = channelVersion;
        }

        //融合APM组件初始化
        ApmInitializer.context = context;
        // ApmInitializer reads its static context and config, so both are assigned before init().
        ApmInitializer.config = config;
        ApmInitializer.init();
        Logger.d("加载Acme apm sdk");
        // JLog's switch follows the device debug flag, not the game's debug setting.
        if (isDev) {
            JLog.init(true);
        } else {
            JLog.init(false);
        }
        Avenger.getInstance().initSystem(context);
    }

    /**
     * 初始化重试封装
     */
    private void retryInit() {
        // Allows one retry: the first call shows loading, sets initRetryCount to 1 and posts 200
        // again, and every later call only toasts. A successful retry is followed by a login
        // started from callInitResult.
        if (initRetryCount >= 1) {
            Logger.e("发起登录失败：InitBean is null");
            ToastUtil.toastInfo(activity, "融合初始化失败，请重启游戏重试");
        } else {
            showLoading();

            initRetryCount++;
            Logger.e("发起登录失败：InitBean is null，融合初始化失败。开始第（" + initRetryCount + "）次重新执行初始化操作...");
            handler.sendEmptyMessage(200);
        }
    }

    /**
     * 融合登录
     */
    public void login(final Activity context) {
        // Gates run in order: package check, maintenance, sdkInitialized, login block, a running
        // wait, a queued call, then the update wait. The first that fails returns, some with a
        // callback to the game and some silently.
        Logger.d(LogMode.LOGIN_REGISTER, "login···");

        if (!packageSafe) {
            ToastUtil.toastInfo(context, "包体安全验证失败，停止登录");
            Log.e("commonsdk", "包体安全验证失败，停止登录");
            return;
        }

        if (serverMaintenance) {
            Log.e("commonsdk", "有宕机公告，停止登录");
            return;
        }

        if (!sdkInitialized) {
            ToastUtil.toastInfo(context, "初始化失败，停止登录");
            Log.e("commonsdk", "初始化失败，停止登录");
            return;
        }

        if (initBlocked == 1) {
            Logger.logHandler("初始化返回拦截登陆");
            Log.e("commonsdk", "初始化返回拦截登陆");
            gameCallback.loginOnFinish(-1, "初始化返回拦截登陆");
            return;
        }

        if (loginInProgress) {
            Log.e("commonsdk", "登录接口已经正在执行中，请等待...");
            return;
        }

        // loginQueued is set here and stays set while the waiting thread runs, so a second call
        // made in that time returns at the loginInProgress check.
        if (loginQueued) {
            Log.e("commonsdk", "登录接口已经存在队列中操作，请等待...");
            return;
        } else {
            loginQueued = true;
        }

        // While forceUpdating is set the game is told -1 and one background thread polls every 2
        // seconds. For example, if the update dialog is cancelled 5 seconds in, the thread wakes
        // at 6 seconds, clears both flags and calls login again on the UI thread.
        if (forceUpdating) {
            Log.e("commonsdk", "登录调用过快或dialog还未关闭，延迟登录，强更：" + forceUpdating);
            gameCallback.loginOnFinish(-1, "初始化接口还在进行中或强更dialog还未关闭，延迟登录");
            if (!loginInProgress) {
                loginInProgress = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (forceUpdating) {
                            try {
                                Log.e("commonsdk", "公告接口还在执行，延迟2秒后自动登录，强更：" + forceUpdating);
                                Thread.sleep(2 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        loginInProgress = false;
                        loginQueued = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("commonsdk", "公告接口执行完成，发起登录...");
                                login(activity);
                            }
                        });
                    }
                }).start();
            }
            return;
        }

        // Past the gates: without init data a retry is attempted if still allowed; with it,
        // sysInitInfo is sent, a fresh action id begins and the channel login runs.
        loginQueued = false;
        if (mInitBean == null) {
            if (initRetryEnabled) {
                retryInit();
            }
        } else {
            sendSysInitInfo();
            ActionIDUtils.resetActionId();
            if (null != channelManager) {
                ReflectInvoker.invoke(ChannelFunctionName.login, new Class[]{Activity.class}, new Object[]{context});
            }
        }
    }

    /**
     * 切换登录
     */
    public void reLogin(final Activity context) {
        // The online timer is stopped first, even when the checks below then return.
        if (roleOnlineWorker != null) {
            roleOnlineWorker.cancel();
        }

        Logger.d(LogMode.LOGIN_REGISTER, "reLogin");

        if (loginInProgress) {
            Log.e("commonsdk", "登录接口已经正在执行中，请等待...");
            return;
        }

        // Unlike login, a missing mInitBean here calls retryInit even after initRetryEnabled was
        // cleared; retryInit itself still limits this to one retry.
        if (mInitBean == null) {
            retryInit();
            return;
        }
        if (forceUpdating) {
            Log.e("commonsdk", "reLogin 强更在进行中...");
            return;
        }

        if (initBlocked == 1) {
            Log.e("commonsdk", "初始化返回拦截登陆");
            gameCallback.loginOnFinish(-1, "初始化返回拦截登陆");
            return;
        }

        // The shared login info is reset before its isLogined flag is read. On a non-zero channel
        // id a not-logged-in state falls back to a full login; otherwise the channel reLogin runs
        // and the media tracker records a logout.
        CommonBackLoginInfo.getInstance().reset();
        if(MetaDataUtil.getPlatformChannelId(context) != 0 && !CommonBackLoginInfo.getInstance().isLogined){
            Log.i("commonsdk", "no login in,going to login");
            login(context);
        }else {
            if (!sysInitInfoSent) {
                sendSysInitInfo();
            }

            ReflectInvoker.invoke(ChannelFunctionName.reLogin, new Class[]{Activity.class}, new Object[]{context});
            if (mediaTrackHandler != null) {
                mediaTrackHandler.onUserLogout(context, null);
            }
        }
    }

    /**
     * 向渠道同步初始化信息
     */
    private void sendSysInitInfo() {
        // Both callers check mInitBean before calling, so it is non-null here; nothing is sent
        // when the server init carried no sysInitInfo.
        if (mInitBean.sysInitInfo != null) {
            sysInitInfoSent = true;
            Logger.d(LogMode.INIT, "同步Acme初始化信息");
            ReflectInvoker.invokeWithResult(ChannelFunctionName.extendFunctionExecute, new Class[]{Activity.class, String.class, String.class}, new Object[]{activity, "sysInitInfo", mInitBean.sysInitInfo.toString()});
        }
    }

    /**
     * 华为HMS没成功消耗订单补单
     */
    private void checkHuaweiConsumption() {
        // Only channel id 8 asks the channel to check unconsumed purchases; called from
        // callInitResult once both inits have succeeded.
        if (MetaDataUtil.getPlatformChannelId(activity) != 8) {
            return;
        }

        Logger.d(LogMode.INIT, "华为HMS初始化成功,检测掉单情况...");

        ReflectInvoker.invoke(ChannelFunctionName.extendFunctionExecute, new Class[]{Activity.class, String.class, String.class}, new Object[]{activity, "checkHuaWeiConsumptionInfo", ""});
    }

    /**
     * 融合充值
     */
    public void charge(final Activity context, final KKKGameChargeInfo info) {
        // Checks init, package and network state, then requires a logged-in user id, whose absence
        // marks the game's own info failed with a message. The user id is written into the game's
        // info before doCharge clones it.
        Logger.d(LogMode.PAY, "charge···");

        if (!sdkInitialized) {
            ToastUtil.toastInfo(context, "初始化失败，停止充值");

            Log.e("commonsdk", "初始化失败，停止充值");
            return;
        }

        if (!packageSafe) {
            ToastUtil.toastInfo(context, "包体安全验证失败，停止充值");
            Log.e("commonsdk", "包体安全验证失败，停止充值");
            return;
        }

        //判断网络是否可用
        if (!DeviceInfoUtils.isNetworkConnected(context)) {
            ToastUtil.toastInfo(context, "请检查您的网络配置，稍后重试！");
            return;
        }

        String userId = CommonBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            info.setState(false);
            info.setMsg("用户信息过期，请重新登录");
            ToastUtil.toastInfo(context, "用户信息过期，请重新登录");
            return;
        }

        info.setUid(userId);
        //当用户未调用角色上报接口时，仅做提示
        if (!roleReported) {
            // Only a warning: the charge still goes ahead without role data.
            ToastUtil.toastInfo(context, "角色登录等统计接口没有调用");
        }

        //充值限额提示开关打开
        if (CommonBackLoginInfo.getInstance().income_limit_tips_switch > 0 && !TextUtils.isEmpty(CommonBackLoginInfo.getInstance().income_limit_tips)) {
            // When the income-limit switch is positive and a tip text exists, the tip is shown
            // first; confirm and cancel both continue the charge.
            ConfirmTipDialog.create(context, CommonBackLoginInfo.getInstance().income_limit_tips, "确定", true, new ConfirmTipDialog.Listener() {
                @Override
                public void onConfirm() {
                    doCharge(context, info);
                }

                @Override
                public void onCancel() {
                    doCharge(context, info);
                }
            }).show();
        } else {
            doCharge(context, info);
        }
    }

    /**
     * 实际发起充值流程
     */
    private void doCharge(Activity context, KKKGameChargeInfo info) {

        // Product ids appear only as debug toasts.
        if (!TextUtils.isEmpty(info.getProductIdCp())) {
            ToastUtil.toastDebugInfo(context, "getProductIdCp : " + info.getProductIdCp());
        }

        if (!TextUtils.isEmpty(info.getProductId())) {
            ToastUtil.toastDebugInfo(context, "getProductId : " + info.getProductId());
        }


        // validateChargeInfo reports problems by toast and fills an empty Sociaty with "none"; it
        // runs before the clone so that default is carried into the order.
        validateChargeInfo(context, info);

        // The order works on a copy so the game's object is not changed: the game's callback info
        // moves to callBackInfoCP and callBackInfo is emptied, to be filled with the order id in
        // ChargeOrderCallback.
        final KKKGameChargeInfo chargeInfo = EntityCloneUtil.clone(info);
        chargeInfo.setCallBackInfoCP(chargeInfo.getCallBackInfo());
        chargeInfo.setCallBackInfo("");

        // An empty or blank description is replaced with one built by Utils.getDes from the charge
        // info.
        if (chargeInfo.getDes() == null || chargeInfo.getDes().trim().isEmpty()) {
            chargeInfo.setDes(Utils.getDes(chargeInfo));
        }

        // A loading dialog left from an earlier charge is cancelled before a new one is shown.
        if (chargeLoadingDialog != null && chargeLoadingDialog.isShowing()) {
            chargeLoadingDialog.cancel();
            chargeLoadingDialog = null;
        }

        chargeLoadingDialog = LoadingDialogHelper.show(context, "正在玩命加载充值信息，请稍等...");

        EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 3, 30001, String.valueOf(info.getAmount()));

        // Both order paths report to the same ChargeOrderCallback bound to the cloned info.
        ChargeOrderCallback chargeCallback = new ChargeOrderCallback(chargeInfo);

        //以下渠道由渠道自行获取订单号
        if (platformChannelId == 0 || platformChannelId == 9 || platformChannelId == 22 || platformChannelId == 53 || platformChannelId == 33 ||
                platformChannelId == 86 || platformChannelId == 20 || platformChannelId == 128 || platformChannelId == 32 || platformChannelId == 174 ||
                platformChannelId == 182 || platformChannelId == 145 || platformChannelId == 171 || platformChannelId == 204 || platformChannelId == 186 ||
                platformChannelId == 6 || platformChannelId == 116 || platformChannelId == 8 || platformChannelId == 235) {
            // For the listed channel ids the channel obtains the order id itself through
            // getOrderId; every other channel creates the order through RequestApi.createOrder.
            ReflectInvoker.invoke(ChannelFunctionName.getOrderId, new Class[]{Activity.class, KKKGameChargeInfo.class, IRequestCallback.class},
                    new Object[]{context, chargeInfo, chargeCallback});
            return;
        }
        RequestApi.createOrder(context.getApplicationContext(), chargeInfo, null, chargeCallback);
    }

    /**
     * 查询是否有退出界面
     */
    public boolean hasExitView(Activity context) {
        // Reports no exit view until initChannelSdk has passed its checks; after that the channel
        // decides.
        if (!sdkInitialized) {
            Log.d("commonsdk", "初始化失败，hasExitView return false");
            return false;
        }

        return (boolean) ReflectInvoker.invokeWithResult(ChannelFunctionName.hasExitView, null, null);
    }

    /**
     * 执行退出界面
     */
    public boolean showExitView(final Activity context) {
        // Without a channel manager no exit view is shown and false is returned.
        if (channelManager != null) {
            return (boolean) ReflectInvoker.invokeWithResult(ChannelFunctionName.showExitView, new Class[]{Activity.class}, new Object[]{context});
        }
        return false;
    }

    /**
     * 角色登录
     */
    public void roleLogin(final Activity activity, final KKKGameRoleData roleData) {
        Logger.d(LogMode.LOGIN_REGISTER, "****角色登录统计接口****");

        // sendRoleData validates and reports a login; the media tracker is notified afterwards
        // even when sendRoleData rejected the data.
        sendRoleData(1, activity, roleData);

        Map<String, String> extra = new HashMap<>();
        extra.put("role_id", roleData.getRoleId());
        extra.put("level", roleData.getRoleLevel());
        if (mediaTrackHandler != null) {
            mediaTrackHandler.onRoleLogin(activity, extra);
        }
    }

    /**
     * 角色创建
     */
    public void roleCreate(final Activity activity,
                           final KKKGameRoleData roleData) {
        Logger.d(LogMode.LOGIN_REGISTER, "****角色创建统计接口****");
        // Type 0 makes sendRoleData report the creation and then a login to the server.
        sendRoleData(0, activity, roleData);

        Map<String, String> extra = new HashMap<>();
        extra.put("role_id", roleData.getRoleId());
        extra.put("level", roleData.getRoleLevel());
        if (mediaTrackHandler != null) {
            mediaTrackHandler.onRoleCreate(activity, extra);
        }
    }

    /**
     * 角色升级
     */
    public void roleLevelUpdate(final Activity activity,
                                final KKKGameRoleData roleData) {
        Logger.d(LogMode.LOGIN_REGISTER, "****角色升级统计接口****");

        // Type 2 reports a level-up to the server and the channel.
        sendRoleData(2, activity, roleData);

        Map<String, String> extra = new HashMap<>();
        extra.put("role_id", roleData.getRoleId());
        extra.put("level", roleData.getRoleLevel());
        if (mediaTrackHandler != null) {
            mediaTrackHandler.onRoleUpgrade(activity, extra);
        }
    }

    /**
     * 数据统计上报主接口
     *
     * @param type 0：创建，1：登录，2：升级
     */
    private void sendRoleData(final int type, final Activity activity,
                              final KKKGameRoleData roleData) {
        // Rejects with a toast, in order, when no user is logged in, when money or VIP level is
        // empty, or when RoleCTime is not exactly 10 characters long, such as a seconds timestamp;
        // on rejection roleReported and roleData stay unchanged.
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            ToastUtil.toastInfo(activity, "sendRole：请先登录");
            return;
        }

        if (TextUtils.isEmpty(roleData.getUserMoney())
                || TextUtils.isEmpty(roleData.getVipLevel())) {
            ToastUtil.toastInfo(activity, "缺少UserMoney,VipLevel参数，请参考运营统计接口文档");
            return;
        }

        if (TextUtils.isEmpty(roleData.getRoleCTime())
                || roleData.getRoleCTime().length() != 10) {
            ToastUtil.toastInfo(activity, "角色登录：RoleCTime必须传服务器时间，并且是10位时间戳不能变动的");
            return;
        }

        // The accepted data becomes the shared roleData used by the online timer, the GM page, the
        // bind-phone page and sharing.
        roleReported = true;
        this.roleData = roleData;
        Logger.d(LogMode.LOGIN_REGISTER, "角色上报数据 : " + roleData.toString());

        try {
            switch (type) {
                // A creation sends two server reports, type 0 and then type 1; exceptions from the
                // reports are caught so the channel call below still runs.
                case 0:
                    Logger.d(LogMode.LOGIN_REGISTER,
                            "--------- roleCreate ---------");
                    // Server reports use the stored this.activity, while the channel call below
                    // uses the activity passed in.
                    RequestApi.reportRoleInfo(this.activity,
                            0, roleData);
                    Logger.d(LogMode.LOGIN_REGISTER, "--------- roleLogin ---------");
                    RequestApi.reportRoleInfo(this.activity,
                            1, roleData);
                    break;
                case 1:
                    Logger.d(LogMode.LOGIN_REGISTER, "--------- roleLogin ---------");
                    RequestApi.reportRoleInfo(this.activity,
                            1, roleData);
                    break;
                case 2:
                    Logger.d(LogMode.LOGIN_REGISTER, "--------- roleLevelUp ---------");
                    RequestApi.reportRoleInfo(this.activity,
                            2, roleData);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The debug toast with the role data is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toastDebugInfo(activity, roleData.toString());
            }
        });

        // The same type selects the matching channel method: 0 create, 1 login, 2 level update.
        switch (type) {
            case 0:
                ReflectInvoker.invoke(ChannelFunctionName.roleCreate, new Class[]{Activity.class, KKKGameRoleData.class}, new Object[]{activity, roleData});
                break;
            case 1:
                ReflectInvoker.invoke(ChannelFunctionName.roleLogin, new Class[]{Activity.class, KKKGameRoleData.class}, new Object[]{activity, roleData});
                break;
            case 2:
                ReflectInvoker.invoke(ChannelFunctionName.roleLevelUpdate, new Class[]{Activity.class, KKKGameRoleData.class}, new Object[]{activity, roleData});
                break;
        }
    }

    /**
     * 开启在线统计定时器
     */
    public void startRoleOnlineWork() {
        // The worker is created once and cancelled before each rescheduling, so only one schedule
        // runs at a time.
        if (roleOnlineWorker == null) {
            roleOnlineWorker = new ScheduledWorker(1);
        }

        roleOnlineWorker.cancel();

        // addictionInfo_interval is in seconds and serves as both the first delay and the period;
        // for example 300 gives reports at 300, 600, 900 seconds and so on.
        int delay = CommonBackLoginInfo.getInstance().addictionInfo_interval;
        roleOnlineWorker.invokeAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(LogMode.LOGIN_REGISTER, "**** 角色在线统计开始执行 ****");

                        // One AddictionCheckCallback is created on the first run and reused for
                        // every later report.
                        if (roleOnlineCallback == null) {
                            roleOnlineCallback = new AddictionCheckCallback();
                        }
                        RequestApi.reportRoleOnlineTime(activity, roleData,
                                roleOnlineCallback);
                    }
                }, delay, delay, TimeUnit.SECONDS);
    }

    /**
     * 查询用户中心相关接口
     */
    public void showPersonView(final Activity activity) {
        // Always uses the stored activity; the argument is not used.
        ReflectInvoker.invoke(ChannelFunctionName.showPersonView, new Class[]{Activity.class}, new Object[]{this.activity});
    }

    /**
     * activity生命周期变化调用结果
     */
    public void onWindowFocusChanged() {
        if (activity != null) {
            // Forwards the stored activity's current focus state; nothing is sent before an
            // activity is stored.
            ReflectInvoker.invoke(ChannelFunctionName.onWindowFocusChanged, new Class[]{Boolean.class}, new Object[]{activity.hasWindowFocus()});
        }
    }

    /**
     * onActivityResult生命周期接口
     */
    public void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {

        Logger.d("commonsdk", "onActivityResult");
        // Forwards to the channel with the stored activity rather than one passed in.
        ReflectInvoker.invoke(ChannelFunctionName.onActivityResult, new Class[]{Activity.class, Integer.class, Integer.class, Intent.class}, new Object[]{activity, requestCode, resultCode, data});
    }

    /**
     * onPause生命周期接口
     */
    public void onPause(Activity activity) {
        Logger.d("commonsdk", "onPause");
        // The media tracker receives pause and resume as a lifeRecycle entry in its extra map.
        ReflectInvoker.invoke(ChannelFunctionName.onPause, new Class[]{Activity.class}, new Object[]{activity});

        if(mediaTrackHandler!=null){
            Map<String,String> extendMap =new HashMap<>();
            extendMap.put("lifeRecycle","onPause");
            mediaTrackHandler.onLifeRecycle(activity,extendMap);
        }
    }

    /**
     * onResume生命周期接口
     */
    public void onResume(Activity activity) {
        Logger.d("commonsdk", "onResume");
        ReflectInvoker.invoke(ChannelFunctionName.onResume, new Class[]{Activity.class}, new Object[]{activity});

        if(mediaTrackHandler!=null){
            Map<String,String> extendMap =new HashMap<>();
            extendMap.put("lifeRecycle","onResume");
            mediaTrackHandler.onLifeRecycle(activity,extendMap);
        }
    }

    /**
     * onRestart生命周期接口
     */
    public void onRestart(Activity activity) {
        ReflectInvoker.invoke(ChannelFunctionName.onRestart, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * onStart生命周期接口
     */
    public void onStart(Activity activity) {
        ReflectInvoker.invoke(ChannelFunctionName.onStart, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * onStop生命周期接口
     */
    public void onStop(Activity activity) {
        ReflectInvoker.invoke(ChannelFunctionName.onStop, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * onNewIntent生命周期接口
     */
    public void onNewIntent(Intent intent) {
        ReflectInvoker.invoke(ChannelFunctionName.onNewIntent, new Class[]{Activity.class, Intent.class}, new Object[]{activity, intent});
    }

    /**
     * onConfigurationChanged生命周期接口
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ReflectInvoker.invoke(ChannelFunctionName.onConfigurationChanged, new Class[]{Configuration.class}, new Object[]{newConfig});
    }

    /**
     * onRequestPermissionsResult生命周期接口
     */
    public void onRequestPermissionsResult(Integer requestCode,
                                           String[] permissions, Integer[] grantResults) {
        ReflectInvoker.invoke(ChannelFunctionName.onRequestPermissionsResult, new Class[]{Integer.class, String[].class, Integer[].class}, new Object[]{requestCode, permissions, grantResults});
    }

    /**
     * onDestroy生命周期接口
     */
    public void onDestroy(Activity activity) {
        // Does nothing when activity is null. Otherwise it tears down in order: monitoring, tips
        // dialog, online timer, network receiver on the stored activity, media extend event 1009,
        // order polling, then the channel's own onDestroy.
        Logger.d("commonsdk", "********* doRelease 释放接口调用*******");
        if (activity != null) {
            Avenger.getInstance().onDestory();
            if (tipsDialog != null) {
                if (tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                tipsDialog = null;
            }

            if (roleOnlineWorker != null) {
                roleOnlineWorker.cancel();
            }

            // The receiver field is cleared after unregistering, so a second onDestroy does not
            // unregister it again.
            if (this.activity != null && networkReceiver != null) {
                this.activity.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }

            if (mediaTrackHandler != null) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("extend_event", 1009);
                mediaTrackHandler.extendEvent(activity, extra, null);
            }

            PollingUtils.getInstance().pausePolling();
            ReflectInvoker.invoke(ChannelFunctionName.onDestroy, new Class[]{Activity.class}, new Object[]{activity});
        }
    }

    /**
     * 获取融合包编号
     */
    public String getPackageId(Context context) {
        return MetaDataUtil.get3kPackageId(context);
    }

    /**
     * 获取后台配置id
     */
    public int getDeployId(Context context) {
        //检测云控id是否已经配置，如果配置取配置id，如果没有配置改为取平台id
        if (MetaDataUtil.checkDeployId(appContext)) {
            // When a deploy id is configured it is parsed as an int, and a value that fails to
            // parse is logged and gives 0; without one the platform channel id is returned.
            int deployId = 0;
            try {
                deployId = Integer.parseInt(MetaDataUtil.getDeployId(appContext));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("commonsdk", "getPlatformChanleId 配置id出现异常！");
            }
            return deployId;
        }
        return MetaDataUtil.getPlatformChannelId(context);
    }

    /**
     * 获取当前用户id
     */
    public String getCurrentUserId(Activity activity) {
        // Returns the CP-facing user id, not the internal userId that the gates in this class
        // check.
        return CommonBackLoginInfo.getInstance().cpUserId;
    }

    /**
     * 打开GM页面
     */
    public void openGmPage(final Context context) {
        // The GM request needs the role data stored by sendRoleData.
        if (roleData == null) {
            ToastUtil.toastInfo(context, "角色接口还未调用");
            Log.e("commonsdk", "角色接口还未调用");
            return;
        }

        RequestApi.fetchRoleInfo(appContext.getApplicationContext(), roleData, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // A null response, a non-zero code (whose message is toasted) or empty data ends
                // here; otherwise gm_url is read from the JSON and opened, and a missing key is
                // only logged.
                if (resultInfo == null) {
                    return;
                }

                if (resultInfo.code != 0) {
                    ToastUtil.toastInfo(appContext, resultInfo.msg);
                    return;
                }

                if (TextUtils.isEmpty(resultInfo.data)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    String gmUrl = jsonObject.getString("gm_url");
                    FuseWebActivity.start(context, gmUrl);
                } catch (JSONException e) {
                    Log.e("commonsdk", "解析gm url异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 实名认证窗口打开
     */
    public void openRealNamePage(final Context context, final Integer showCloseBut) {
        // A new dialog is built on every call; a showCloseBut of 1 shows the close button and any
        // other value hides it.
        realNameDialog = null;
        if (realNameDialog == null) {
            realNameDialog = new RealNameDialog(context);
            if (showCloseBut == 1) {
                realNameDialog.showCloseButton();
            } else {
                realNameDialog.hideCloseButton();
            }

            realNameDialog.setAuthTypeDefault();
            realNameDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (realNameDialog != null) {
                        realNameDialog.dismiss();
                    }

                    // Closing marks real-name as skipped and reports the user's age with success
                    // false.
                    CommonBackLoginInfo.getInstance().is_skip_realname = 1;

                    gameCallback.extendFunctionOnFinish("realName", RealNameResult.build(CommonBackLoginInfo.getInstance().age, false));
                }
            });

            realNameDialog.setResultCallback(new RealNameDialog.ResultCallback() {
                @Override
                public void onResult(int result, String msg) {
                    if (realNameDialog != null) {
                        realNameDialog.dismiss();
                    }

                    // A result of 0 is reported as failure and any other result as success,
                    // together with the user's age.
                    boolean success = result == 0 ? false : true;
                    gameCallback.extendFunctionOnFinish("realName", RealNameResult.build(CommonBackLoginInfo.getInstance().age, success));
                }
            });
        }
        realNameDialog.show();
    }

    /**
     * Same dialog, but results go to the given callback, also kept in mRealNameCallback: closing
     * sends "0" and a result sends its number as text.
     */
    public void openRealNamePage(final Context context, final Integer showCloseBut, final ICallback callback) {
        realNameDialog = null;
        mRealNameCallback = callback;
        if (realNameDialog == null) {
            realNameDialog = new RealNameDialog(context);

            if (showCloseBut == 1) {
                realNameDialog.showCloseButton();
            } else {
                realNameDialog.hideCloseButton();
            }

            realNameDialog.setAuthTypeDefault();
            realNameDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (realNameDialog != null) {
                        realNameDialog.dismiss();
                    }

                    CommonBackLoginInfo.getInstance().is_skip_realname = 1;
                    callback.onSuccess("0");
                }
            });

            realNameDialog.setResultCallback(new RealNameDialog.ResultCallback() {
                @Override
                public void onResult(int result, String msg) {
                    if (realNameDialog != null) {
                        realNameDialog.dismiss();
                    }
                    callback.onSuccess(result + "");
                }
            });
        }
        realNameDialog.show();
    }

    /**
     * False when no user is logged in; otherwise true for any non-zero is_bind_phone.
     */
    public boolean checkBindPhoneState() {
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().userId)) {
            Logger.d("userId is null");
            return false;
        } else {
            if (CommonBackLoginInfo.getInstance().is_bind_phone != 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Needs role data and a bind-phone url from login; the callback is stored in webCallback
     * before the web page starts.
     */
    public void openBindPhonePage(Activity activity, ICallback callback) {
        if (roleData == null) {
            ToastUtil.toastInfo(activity, "角色接口还未调用");
            Log.e("commonsdk", "角色接口还未调用");
            return;
        }

        //如果链接为空
        if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().bind_phone_url)) {
            ToastUtil.toastInfo(activity, "获取链接失败");
            return;
        }

        webCallback = callback;
        FuseWebActivity.start(activity, CommonBackLoginInfo.getInstance().bind_phone_url);
    }

    /**
     * Fetched from the channel only when null or blank; onEvent also calls it from a pool thread.
     */
    public String getCurrentChannelVersion() {
        if (channelVersion == null || channelVersion.trim().isEmpty()) {
            channelVersion = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelVersion, null, null);
        }
        return channelVersion;
    }

    /**
     * 获取当前融合SDK版本号
     */
    public String getCurrentFuseVersionName() {
        return Version.FUSE_VERSION_NAME;
    }

    /**
     * 获取渠道编号
     */
    private String getCachedChannelName() {
        // Same lazy fetch as the channel version; used by onEvent on a pool thread.
        if (channelName == null || channelName.trim().isEmpty()) {
            channelName = (String) ReflectInvoker.invokeWithResult(ChannelFunctionName.getChannelName, null, null);
        }
        return channelName;
    }

    /**
     * 打开欢迎页面
     */
    public void initWelcomeActivity(Activity activity, ICallback welcomeActivityCallback) {
        ReflectInvoker.invoke(ChannelFunctionName.initWelcomeActivity, new Class[]{Activity.class, ICallback.class}, new Object[]{activity, welcomeActivityCallback});
    }

    public Object extendFunctionExecute(Activity activity, String func,
                                        String param) {
        return extendFunctionExecute(activity, func, param, null);
    }

    /**
     * 扩展函数调用
     */
    public Object extendFunctionExecute(final Activity activity, String func, String param, Object callback) {
        String value = param;
        Logger.d("func : " + func);

        // callJoinQQGroup replaces the parameter with the qqGroup key from init data, or null
        // before init, and then falls through to the channel call.
        if (func.equals("callJoinQQGroup")) {
            value = mInitBean == null ? null : mInitBean.union.qqGroup.key;
        }

        if (func.equals("getUserAge")) {
            Logger.d("return user age : " + CommonBackLoginInfo.getInstance().age);
            return CommonBackLoginInfo.getInstance().age;
        }

        // Reports whether the video plugin class exists and an instance was created.
        if (func.equals("playFuseVideoAdEnable")) {
            if (hasTouTiaoPlugin()) {
                return videoPlugin != null;
            }
            return false;
        }

        // A call with any other callback type falls through to the channel instead.
        if (func.equals("playFuseVideoAd") && callback instanceof KKKAdCallback) {
            if (hasTouTiaoPlugin()) {
                if (videoPlugin != null) {
                    videoPlugin.playCommonVideoAd(activity, (KKKAdCallback)callback);
                }
            }
            return null;
        }

        // Expects JSON such as {"url":"..."}; empty input, a missing or empty url, or bad JSON
        // opens nothing and returns null.
        if (func.equals("openFuseWebView")) {
            if (TextUtils.isEmpty(param)) {
                return null;
            }

            try {
                JSONObject object = new JSONObject(param);
                if (object.has("url")){
                    if (!TextUtils.isEmpty(object.getString("url"))){
                        Logger.d("openFuseWebView url : " + object.getString("url"));
                        FuseWebActivity.start(activity, object.getString("url"));
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        // 获取协议配置
        if (func.equals("getAgreementConfig")) {
            // The callback is kept and answered now; if init data is not there yet,
            // executeAgreementCallback returns without answering and requestFuseInit answers it
            // later.
            if (callback == null) {
                Logger.d("getAgreementConfig -> callback is null");
                return null;
            }

            if (!(callback instanceof ICallback)) {
                Logger.d("getAgreementConfig -> callback is not ICallback type");
                return null;
            }

            agreementCallback = (ICallback) callback;
            executeAgreementCallback(activity);
            return null;
        }

        // 打开协议界面
        if (func.equals("openAgreementTip")) {
            // Returns false when no activity is given or the init data carries no privacy notice;
            // otherwise the dialog is built on the UI thread and true is returned before it shows.
            if (activity == null) {
                Logger.d("openAgreementTip -> activity = null");
                return false;
            }

            if (mInitBean == null || mInitBean.union == null || mInitBean.union.privacyNotice == null) {
                if (mInitBean == null) {
                    Logger.d("openAgreementTip -> mInitBean = null");
                } else if (mInitBean.union == null) {
                    Logger.d("openAgreementTip -> mInitBean.union = null");
                } else {
                    Logger.d("openAgreementTip -> mInitBean.union.init_privacy_notice = null");
                }

                return false;
            }

            final String type = param;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String urlArg = null;
                    // A parameter of 1, 2 or 3 adds a fw_doc_type query of age, xieyi or yinsi to
                    // the loaded url.
                    if (TextUtils.equals("1", type)) {
                        urlArg = "?&fw_doc_type=age";
                    } else if (TextUtils.equals("2", type)) {
                        urlArg = "?&fw_doc_type=xieyi";
                    } else if (TextUtils.equals("3", type)) {
                        urlArg = "?&fw_doc_type=yinsi";
                    }
                    PrivacyDialog dialog = new PrivacyDialog(activity, mInitBean.union.privacyNotice);

                    // Title type 1 loads the agreement url, except for the age document (type 1),
                    // which loads the privacy url like every other title type.
                    if (mInitBean.union.privacyNotice.titleType == 1 && !TextUtils.equals("1", type)) {
                        dialog.setTitleType(1);
                        dialog.loadUrl(1, mInitBean.union.privacyNotice.agreementUrl + urlArg);
                    } else {
                        dialog.loadUrl(2, mInitBean.union.privacyNotice.privacyUrl + urlArg);
                    }
                    dialog.setButtonType(1);
                    dialog.show();
                }

            });
            return true;
        }


        if (func.equals("share")) {
            // Sharing needs a share api registered by message 300 and role data from sendRoleData;
            // then the action id is reset.
            if (WxShareHelper.wxApi == null) {
                ToastUtil.toastInfo(appContext, "初始化未返回wxAppId");
                return null;
            }

            if (roleData == null) {
                ToastUtil.toastInfo(appContext, "请先进行登录角色");
                return null;
            }

            ActionIDUtils.resetActionId();
            // The defaults shareType 1 and shareId 0 stand when parsing fails, and the finally
            // block makes the request either way. For example {"shareType":2,"shareId":5} sets the
            // shareType field to 1 and requests share 5.
            int type = 1;
            int shareId = 0;
            if (param != null) {
                try {
                    JSONObject object = new JSONObject(param);
                    type = object.getInt("shareType");
                    shareId = object.getInt("shareId");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    shareType = type == 1 ? 0 : 1;
                    WxShareHelper.setActivity(activity);
                    requestShareConfig(shareId, callback);
                }
            } else {
                shareType = type == 1 ? 0 : 1;
                WxShareHelper.setActivity(activity);
                requestShareConfig(shareId, callback);
            }
            return null;

        }

        return ReflectInvoker.invokeWithResult(ChannelFunctionName.extendFunctionExecute, new Class[]{Activity.class, String.class, String.class, Object.class}, new Object[]{activity, func, value, callback});
    }

    /**
     * Answers agreementCallback on the UI thread with visible, ageLevel and selected from the
     * privacy notice; it returns without answering when the activity, the callback or the init
     * data is missing.
     */
    private void executeAgreementCallback(Activity activity) {
        Logger.d("executeGetAgreementConfigCallback");

        if (activity == null) {
            Logger.d("executeGetAgreementConfigCallback -> activity=null");
            return;
        }

        if (agreementCallback == null) {
            Logger.d("executeGetAgreementConfigCallback -> mGetAgreementConfigCallback=null");
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (mInitBean == null || mInitBean.union == null || mInitBean.union.privacyNotice == null) {
                if (mInitBean == null) {
                    Logger.d("executeGetAgreementConfigCallback -> mInitBean = null");
                } else if (mInitBean.union == null) {
                    Logger.d("executeGetAgreementConfigCallback -> mInitBean.union = null");
                } else {
                    Logger.d("executeGetAgreementConfigCallback -> mInitBean.union.init_privacy_notice = null");
                }
                return;
            }
            jsonObject = new JSONObject();
            jsonObject.put("visible", mInitBean.union.privacyNotice.visible);
            jsonObject.put("ageLevel", mInitBean.union.privacyNotice.ageLevel);
            jsonObject.put("selected", mInitBean.union.privacyNotice.selected);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String data = jsonObject == null ? null : jsonObject.toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    Logger.d("executeGetAgreementConfigCallback -> onSuccess. data=" + data);
                    agreementCallback.onSuccess(data);
                } else {
                    Logger.d("executeGetAgreementConfigCallback -> onFailure");
                    agreementCallback.onFailure("获取协议配置失败", -1);
                }
            }
        });
    }

    /**
     * 平台分享，请求分享配置
     */
    private void requestShareConfig(int shareId, final Object callback) {
        // Shows loading, requests the share content for the current role, and ends either with
        // message 303 to hide loading or with 302 to share.
        WxShareHelper.showLoading();

        //拉取分享配置
        RequestApi.shareRole(appContext.getApplicationContext(), shareId, roleData,
                new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        // A null response, null data, a non-zero code or the empty array "[]" all
                        // hide loading after 300 ms and tell the user there is nothing to share.
                        if (resultInfo == null || resultInfo.data == null) {
                            handler.sendEmptyMessageDelayed(303, 300);
                            ToastUtil.toastInfo(appContext, "无分享内容，请联系客服");
                            return;
                        }

                        if (resultInfo.code != 0) {
                            handler.sendEmptyMessageDelayed(303, 300);
                            ToastUtil.toastInfo(appContext, "无分享内容，请联系客服");
                            return;
                        }

                        if (resultInfo.data.equals("[]")) {
                            handler.sendEmptyMessageDelayed(303, 300);
                            ToastUtil.toastInfo(appContext, "无分享内容，请联系客服");
                            return;
                        }

                        // Parsed into the static WxShareHelper.shareInfo; the image and icon
                        // downloads fill imagePath and iconPath when they return with code 0,
                        // while the extra content is built at once.
                        WxShareHelper.shareInfo = ShareInfo.parse(resultInfo.data);
                        if (WxShareHelper.shareInfo != null) {
                            if (!TextUtils.isEmpty(WxShareHelper.shareInfo.imageUrl)) {
                                VolleyHttp.downloadImage(appContext,
                                        WxShareHelper.shareInfo.imageUrl,
                                        new IRequestCallback() {
                                            @Override
                                            public void onResponse(ResultInfo info) {
                                                if (info.code == 0) {
                                                    WxShareHelper.shareInfo.imagePath = info.data;
                                                }
                                            }
                                        });
                            }

                            if (!TextUtils.isEmpty(WxShareHelper.shareInfo.iconUrl)) {
                                VolleyHttp.downloadImage(
                                        appContext,
                                        WxShareHelper.shareInfo.iconUrl,
                                        new IRequestCallback() {
                                            @Override
                                            public void onResponse(ResultInfo info) {
                                                if (info.code == 0) {
                                                    WxShareHelper.shareInfo.iconPath = info.data;
                                                }
                                            }
                                        });
                            }

                            if (!TextUtils.isEmpty(WxShareHelper.shareInfo.extraUrl)) {
                                WxShareHelper.shareInfo.extraResult = ShareContentBuilder.build(appContext,
                                        WxShareHelper.shareInfo);
                            }
                        }
                        // The share api is created and registered with the channel once; later
                        // calls only swap its callback, keeping it only when it is an ICallback.
                        if (wxShareApi == null) {
                            if (null != callback) {
                                if (callback instanceof ICallback) {
                                    wxShareApi = new WxShareCallback((ICallback) callback);
                                } else {
                                    wxShareApi = new WxShareCallback(null);
                                }
                            } else {
                                wxShareApi = new WxShareCallback(null);
                            }

                            ReflectInvoker.invoke(ChannelFunctionName.setFuseWxApi, new Class[]{IWXApi.class}, new Object[]{wxShareApi});
                        } else {
                            wxShareApi.shareCallback = callback instanceof ICallback ? (ICallback) callback : null;
                        }
                        // The share itself starts 300 ms later through message 302 on the handler.
                        handler.sendEmptyMessageDelayed(302, 300);
                    }
                });
    }

    /**
     * Receives the share response after being registered with the channel through setFuseWxApi;
     * shareCallback is replaced for each new share.
     */
    class WxShareCallback implements IWXApi {

        public ICallback shareCallback;

        public WxShareCallback(ICallback callback) {
            this.shareCallback = callback;
        }

        @Override
        public void onWxResp(int errorCode, String errorMsg,
                             String isShareSuccess) {
            // The success toast, the delayed 304 message and the tracking event do not depend on
            // errorCode; the event records share id, title, type, shareType and "1".
            Logger.d("fuse 收到微信分享回调 type = " + errorCode);

            ToastUtil.toastInfo(appContext, "分享成功");
            handler.sendEmptyMessageDelayed(304, 1000);

            if (WxShareHelper.shareInfo != null) {
                EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 10, 100001,
                        WxShareHelper.shareInfo.id,
                        WxShareHelper.shareInfo.title,
                        WxShareHelper.shareInfo.type + "",
                        shareType + "",
                        "1");

            }

        }

    }

    /**
     * 启动打点并检查停机公告
     */
    private void checkServerNotice() {
        // Sends the startup events, then asks for downtime; the response decides between failing
        // init for maintenance and continuing with requestFuseInit.
        Logger.d(LogMode.INIT, "app启动日志打点");
        //融合日志打点
        EventTrackManager.getInstance().invokeTrackEvent(appContext, 1, 10001);

        //内部打点
        onEvent(appContext, (DataInsideEvent.SDK_INIT + "").toLowerCase(), null);

        //只有停机公告的时候，停止后续初始化接口
        RequestApi.fetchDowntime(appContext.getApplicationContext(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo info) {
                // The data needs start_time, end_time and content; a missing key throws
                // JSONException, which is logged and treated as no downtime.
                try {
                    Logger.d(LogMode.INIT, "downTime=" + info.data);
                    if (!TextUtils.isEmpty(info.data)) {
                        JSONObject downtime = new JSONObject(info.data);
                        String startTime = downtime.getString("start_time");
                        String endTime = downtime.getString("end_time");
                        // When Utils.checkDownTime reports the window active, maintenance is set
                        // and a forced level 1000 notice is shown while the activity is alive; its
                        // button ends the process.
                        boolean isDown = Utils.checkDownTime(startTime, endTime);
                        if (isDown) {
                            //有宕机公告，即使初始化成功，登录也要拦截
                            String content = downtime.getString("content");
                            Logger.d(LogMode.INIT, "服务器维护中 content=" + content);
                            serverMaintenance = true;
                            if (activity != null && !activity.isFinishing()) {

                                HashMap<String, Object> varMap = new HashMap<>();

                                varMap.put("title", "公告");
                                varMap.put("content", content);
                                varMap.put("actionCount", 1);
                                varMap.put("leftAction", "我知道了");

                                popupDialog = createNoticeDialog(1000, varMap);
                                popupDialog.setForceShow();
                                popupDialog.show();
                            }
                        }
                    } else {
                        Log.e("commonsdk", "宕机公告出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("commonsdk", "宕机公告出现异常");
                }

                // Maintenance sets commonInitState to 1 before callInitResult, so no success is
                // reported on that path; otherwise the server init continues.
                if (serverMaintenance) {
                    commonInitState = 1;
                    callInitResult(gameCallback, "服务器维护", -1);
                } else {
                    requestFuseInit();
                }
            }
        });
    }

    /**
     * 获取融合初始化流程执行所需数据
     */
    private void requestFuseInit() {
        // Sends the channel's getDataJson payload and the last update record, if one is stored;
        // the response sets mInitBean and the init state and then drives the privacy, update and
        // notice steps.
        Logger.d(LogMode.INIT, "开始融合初始化...");
        JSONObject dataJson = (JSONObject) ReflectInvoker.invokeWithResult(ChannelFunctionName.extendFunctionExecute, new Class[]{Activity.class, String.class, String.class}, new Object[]{activity, "getDataJson", null});

        JSONObject appUpdateInfo = null;
        // The stored record is sent only when its last_app_version differs from the current game
        // version, such as stored 1.0 while the game now reports 1.1; with equal versions an empty
        // JSON object is sent, and with no record null.
        AppUpdate lastUpdate = Utils.getAppUpdateInfo(activity);
        if (lastUpdate != null) {
            appUpdateInfo = new JSONObject();
            try {
                if (!lastUpdate.last_app_version.equals(PhoneInfoUtil.getGameVersion(activity))) {
                    appUpdateInfo = lastUpdate.toJson(lastUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        RequestApi.initSdk(activity, dataJson, appUpdateInfo, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo info) {
                resultInfo = info;
                // A null response leaves commonInitState at -1, so callInitResult falls back to
                // the channel's state.
                if (resultInfo == null) {
                    callInitResult(gameCallback, "融合sdk初始化失败：返回数据为空", -1);
                } else {
                    // Cleared before the code check, so an error response leaves mInitBean null
                    // and a later login tries retryInit.
                    mInitBean = null;

                    if (resultInfo.code != 0) {
                        // Code -1 keeps retrying possible, while any other error code disables it;
                        // both set commonInitState to 1 and report -1.
                        if (resultInfo.code == -1) {
                            EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 1, 10002,
                                    resultInfo.msg);
                        } else {
                            initRetryEnabled = false;
                            EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 1, 10003, resultInfo.msg);
                        }

                        resultInfo.msg = "融合sdk初始化失败：" + resultInfo.msg;
                        Logger.d(LogMode.INIT, resultInfo.msg);
                        ToastUtil.toastInfo(activity, resultInfo.msg);
                        commonInitState = 1;
                        callInitResult(gameCallback, resultInfo.msg, -1);
                        return;
                    }

                    // commonInitState becomes 0 before callInitResult so its success branches can
                    // apply; for H5 games the H5 url from the config, or an empty string, goes as
                    // the message.
                    mInitBean = InitBean.parse(resultInfo.data);
                    Logger.d(LogMode.INIT, mInitBean.toString());
                    commonInitState = 0;

                    if (h5Game) {
                        //H5游戏要把url传入给游戏
                        String h5Data = getH5Data(mInitBean.union.h5Config);
                        Logger.d(LogMode.INIT, "init H5 url , h5Data = " + h5Data);
                        callInitResult(gameCallback, h5Data, 0);
                    } else {
                        callInitResult(gameCallback, null, 0);
                    }

                    // The server's tkid is saved, and added to the common parameters, only when
                    // none is stored yet.
                    if (mInitBean.union != null && !TextUtils.isEmpty(mInitBean.union.tkid)
                            && TextUtils.isEmpty(TKIDUtils.getTKIDInfo(appContext))) {
                        CommonParamMap.put("tkid", mInitBean.union.tkid);
                        TKIDUtils.saveTKIDInfo(appContext, mInitBean.union.tkid);
                    }

                    // 处理日志上传设置
                    if (mInitBean.union.logConfig != null && mInitBean.union.logConfig.enable == 1) {
                        // Log upload runs only when the config is enabled with 1 and its target is
                        // non-zero.
                        int target_log = mInitBean.union.logConfig.target;
                        int file_full = mInitBean.union.logConfig.fileFull;
                        if (target_log != 0) {
                            RequestApi.uploadLog(activity.getApplicationContext(), "", target_log,
                                    file_full);
                        }
                    }

                    //android 新版本升级配置
                    appUpdate = parseAppUpdate(mInitBean);
                    // Answers an agreement request that arrived before the init data existed.
                    executeAgreementCallback(activity);

                    // The privacy dialog, when needed, comes first and its agreement continues
                    // with the update check; otherwise the update check runs now. Without an
                    // update, channel id 22 runs its channelUpdate extend function, forceUpdating
                    // is cleared and the notice shows.
                    boolean needPrivacyDialog = needPrivacyDialog(mInitBean);
                    Logger.d(LogMode.INIT, "隐私政策与用户协议dialog是否显示：" + needPrivacyDialog);
                    if (needPrivacyDialog) {
                        showPrivacyDialog(activity, mInitBean.union.privacyNotice);
                    } else {
                        if (shouldShowUpdate(appUpdate)) {
                            Logger.e(LogMode.INIT, "执行检查强更配置...需要强更");
                            handleForceUpdate();
                        } else {
                            if (platformChannelId == 22) {
                                extendFunctionExecute(activity, "channelUpdate", "");
                            }
                            forceUpdating = false;
                            showNotice();
                        }
                    }
                }
            }
        });
    }

    private boolean needPrivacyDialog(InitBean initBean) {
        // True when the notice is enabled with 1 and either this notice version still needs
        // showing or the user has not agreed yet.
        return initBean.union.privacyNotice != null && initBean.union.privacyNotice.enable == 1 && (Utils.isShowYinSiDialog(activity, initBean.union.privacyNotice.version) || !Utils.isAgreeYinSi(activity));
    }

    private void showPrivacyDialog(final Activity activity, final PrivacyNotice notice) {
        Logger.d("显示隐私政策配置：" + notice.toString());
        PrivacyDialog dialog = new PrivacyDialog(activity, notice);

        // Title type 1 loads the agreement page and any other the privacy page; buttonType 0 maps
        // to dialog button type 1 and anything else to 2.
        if (notice.titleType == 1) {
            dialog.setTitleType(1);
            dialog.loadUrl(1, notice.agreementUrl);
        } else {
            dialog.loadUrl(2, notice.privacyUrl);
        }

        if (notice.buttonType == 0) {
            dialog.setButtonType(1);
        } else {
            dialog.setButtonType(2);
        }

        dialog.setListener(new PrivacyDialog.DismissCallback() {
            @Override
            public void onAction() {
                // The agreement is saved, then the same update-or-notice choice as in
                // requestFuseInit follows.
                Utils.setAgreeYinSi(activity.getApplicationContext(), true);
                if (shouldShowUpdate(appUpdate)) {
                    Logger.e("执行检查强更配置...需要强更");
                    handleForceUpdate();
                } else {
                    Logger.e("执行检查强更配置...不强更，继续走公告");
                    forceUpdating = false;
                    showNotice();
                }
            }
        });

        dialog.show();
    }

    /**
     * 处理强制更新
     */
    private void handleForceUpdate() {
        // With under 300 MiB free, a warning replaces the update dialog; its button clears
        // forceUpdating and, for update_type 1, ends the process.
        if (isStorageLow()) {
            forceUpdateDialog = NoticeDialog.newNoticeDialog(activity, null, "注意", "手机内存不足，请及时清理内存更新到新版本", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceUpdating = false;

                    if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
                        forceUpdateDialog.dismiss();
                    }

                    if (appUpdate.update_type == 1) {
                        activity.finish();
                        System.exit(0);
                    }
                }
            }, "", null);

            forceUpdateDialog.show();
        } else {
            // With enough space the start of the update is tracked and the dialog is posted to the
            // UI thread.
            invokeTrackSdkUpdate(appContext, 80001);
            postUpdateDialog(initInfo);
        }
    }

    /**
     * 分析初始化返回的升级配置
     */
    private AppUpdate parseAppUpdate(InitBean initBean) {
        // Copies the server update config into a new AppUpdate stamped with the current game
        // version and saves it, which the next requestFuseInit reads back. taskId is parsed
        // outside any try block, so it has to be numeric, while a bad package id only leaves
        // old_package_id unset.
        if (initBean.union.updateConfig != null) {
            appUpdate = new AppUpdate();
            appUpdate.last_app_version = PhoneInfoUtil.getGameVersion(activity);
            appUpdate.is_auto_cfg = initBean.union.updateConfig.isAutoCfg;
            appUpdate.task_id = Integer.parseInt(initBean.union.updateConfig.taskId);
            appUpdate.title = initBean.union.updateConfig.title;
            appUpdate.content = initBean.union.updateConfig.content;
            appUpdate.is_update = initBean.union.updateConfig.isUpdate;
            appUpdate.update_type = initBean.union.updateConfig.updateType;
            appUpdate.update_url = initBean.union.updateConfig.updateUrl;
            try {
                appUpdate.old_package_id = Integer.parseInt(MetaDataUtil.get3kPackageId(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.setAppUpdateInfo(activity, appUpdate);
        } else {
            appUpdate = null;
        }
        return appUpdate;
    }

    /**
     * 判断是否需要强更
     */
    private boolean shouldShowUpdate(AppUpdate appUpdate) {
        boolean show = true;

        // No config, or is_update other than 1, means no dialog. For is_update 1 paragraph tags
        // become font tags with a line break, so "<p>New</p>" becomes "<font>New</font><br/>".
        // update_type 2 defers to Utils.getUpdateDialogShowTime; any other type shows.
        if (appUpdate == null) {
            show = false;
        } else if (appUpdate.is_update != 1) {
            show = false;
        }

        if (appUpdate != null && appUpdate.is_update == 1) {
            if (appUpdate.content != null) {
                appUpdate.content = appUpdate.content.replace("<p", "<font");
                appUpdate.content = appUpdate.content.replace("</p>", "</font><br/>");
            }

            if (appUpdate.update_type == 2) {
                show = Utils.getUpdateDialogShowTime(activity);
            }
        }
        return show;
    }

    /**
     * 判断剩余储存空间是否不足300M
     */
    private boolean isStorageLow() {
        // Free space in the private apks directory is compared with 1024*1024*300 = 314,572,800
        // bytes.
        long free = SDCardUtils.getFreeSpace(activity, "apks");
        if (free < 1024 * 1024 * 300) {
            return true;
        }
        return false;
    }

    /**
     * 初始化回调融合处理
     */
    protected void callInitResult(KKKGameCallBack callBack, String msg, int initState) {
        // Hides any retry loading first. With commonInitState -1 the channel state decides alone:
        // -1 fails init, otherwise initState and msg go to the game, except a success for an H5
        // game, which waits for the server's H5 url.
        hideLoading();

        Logger.d(LogMode.INIT, "initChannelState = " + channelInitState + " , initCommonSdkState = " + commonInitState);

        //融合未初始化，按照渠道初始化回调处理
        if (commonInitState == -1) {
            if (channelInitState == -1) {
                Logger.d(LogMode.INIT, "callInitSuccess：融合未初始化，渠道未回调");
                callBack.initOnFinish(-1, "初始化失败.");
                return;
            } else {
                if (initState != 0 || !h5Game) {
                    Logger.d(LogMode.INIT, "callInitSuccess：融合未初始化，渠道初始化回调，code=" + initState);
                    callBack.initOnFinish(initState, msg);
                }
            }
            return;
        }

        // From here the server init has answered, so the share app id can be registered.
        handler.sendEmptyMessage(300);

        // Both inits done: unconsumed purchases are checked, an H5 game gets its url once, and a
        // successful retry starts a login.
        if (channelInitState == 0 && commonInitState == 0) {
            Logger.d(LogMode.INIT, "callInitSuccess：融合初始化成功，渠道初始化成功，无须再回调给游戏");

            checkHuaweiConsumption();

            //h5游戏将解析出url给到游戏
            if (h5Game && !initCallbackSent) {
                initCallbackSent = true;
                callBack.initOnFinish(0, msg);
            }
            //如果是重试初始化成功，主动发起登录
            if (initRetryCount > 0) {
                Logger.e(LogMode.INIT, "第（" + initRetryCount + "）次重连初始化，初始化成功，主动发起登录...");
                login(activity);
            }
        } else if (channelInitState == -1 && commonInitState == 0) {
            // The server succeeded before the channel answered, so the game is told of success
            // now, H5 games only once and with the url.
            Logger.d(LogMode.INIT, "callInitSuccess：融合初始化成功，渠道初始化未回调，回调融合初始化成功");

            if (h5Game) {
                if (!initCallbackSent) {
                    initCallbackSent = true;
                    callBack.initOnFinish(0, msg);
                }
            } else {
                callBack.initOnFinish(0, "融合初始化成功");
            }
        } else {
            // Any other mix, such as a failed server init, sends nothing to the game here and
            // clears forceUpdating so a waiting login thread stops polling.
            Logger.d(LogMode.INIT, "callInitSuccess：initChannelState=" + channelInitState + "\tinitCommonSdkState=" + commonInitState);
            forceUpdating = false;
        }
    }

    private String getH5Data(H5Config config) {
        // An empty string when the config has no H5 section.
        return config != null ? config.url : "";
    }


    /**
     * 在UI线程中发起升级操作
     */
    private void postUpdateDialog(final KKKGameInitInfo sdkInitConfig) {
        // Callers run inside network callbacks, so the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog(sdkInitConfig);
            }
        });
    }

    /**
     * 升级提示对话框Dialog弹出
     */
    private void showUpdateDialog(final KKKGameInitInfo sdkInitConfig) {
        // Nothing happens unless an update with is_update 1 exists.
        if (appUpdate == null || appUpdate.is_update != 1)
            return;

        String url = appUpdate.update_url;
        // The file name is the last url segment with .apk removed and _.apk added, so
        // .../game_v2.apk becomes game_v2_.apk, placed in the private apks directory, which is
        // created when missing or when a file has that name.
        String apkName = url.substring(url.lastIndexOf("/") + 1, url.length()).replace(".apk", "") + "_.apk";
        File dir = new File(SDCardUtils.getPrivatePath(appContext, "apks"));
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        File downfile = new File(dir, apkName);

        Logger.d("apk update url : " + appUpdate.update_url);
        Logger.d("apk downfile : " + downfile.getAbsolutePath());

        // A new job is built on each call; only the download button or NetworkChangeReceiver
        // starts it.
        downloadJob = new DownloadJob(activity, appUpdate.update_url, downfile, 1);
        downloadJob.setType(1);
        downloadJob.setName("游戏更新");
        downloadJob.setDownloadJobListener(new DownloadJobListener() {

            @Override
            public void onDownloading(DownloadJob downloadJob, long downloadSize) {
                Logger.d("apk downloading " + downloadSize);

                // The downloaded size travels through message 101 on the handler, while the
                // percentage is set on the dialog directly.
                Message message = new Message();
                message.what = 101;
                message.obj = downloadSize;
                handler.sendMessage(message);

                updateDialog.setProgress(downloadJob.getProgress());

                if (downloadJob.getProgress() == 100) {
                    Logger.d("down downloading 100% progress");

                }
            }

            @Override
            public void onDownloadStateChanged(DownloadJob downloadJob, int newState) {
                Logger.d("apk onDownloadStateChanged state=" + newState);
                // Done posts message 100 to finish the dialog; failure clears downloading before
                // posting 102, so the button can start the job again.
                if (newState == DownloadJob.STATE_DONE) {
                    // 下载完成提示安装包
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(100, 0);
                    }
                } else if (newState == DownloadJob.STATE_FAILED) {
                    downloading = false;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(102, 0);
                    }
                }
            }
        });

        // 根据apk是否存在显示不同UI
        if (SDCardUtils.isApkFileExists(downfile)) {
            // 已完成
            updateDialog = createUpdateDialog(appUpdate);
            updateDialog.setProgress(100);
            updateDialog.setState(UpdateDialog.STATE_DONE);
            updateDialog.setInstallFile(downfile);
            updateDialog.show();
        } else {
            updateDialog = createUpdateDialog(appUpdate);
            // 显示dialog
            updateDialog.setDownloadFile(downfile);
            updateDialog.setState(UpdateDialog.STATE_READY);
            updateDialog.show();
        }
    }

    private UpdateDialog createUpdateDialog(final AppUpdate appUpdate) {
        // The confirm listener opens the TapTap page when a TapTap app id is configured and the
        // channel id is 0, in the app when installed and on the web otherwise; in every other case
        // it starts the download once and tracks it. The cancel listener tracks, dismisses, clears
        // forceUpdating and either ends the process for update_type 1 or continues to the notice.
        UpdateDialog dialog = new UpdateDialog(activity);

        dialog.setUrl(appUpdate.update_url);
        dialog
                .setContent(appUpdate.title,
                        appUpdate.content,
                        appUpdate.update_type);
        dialog
                .setListeners(new View.OnClickListener() {

                       @Override
                       public void onClick(View v) {

                           //配置了TapTap时，直接打开TapTap对应的APP下载页
                           if (!TextUtils.isEmpty(tapTapAppId) && platformChannelId == 0) {
                               if (Utils.isTapTapAvilible(appContext)) {
                                   //如果安装taptap，直接打开taptap的页面
                                   Uri uri = Uri.parse("taptap://taptap.com/app?app_id=" + tapTapAppId + "&source=outer|update；");
                                   Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                   appContext.startActivity(it);
                               } else {
                                   //如果没有安装taptap在浏览器用Web页面的方式打开
                                   Uri uri = Uri.parse("https://www.taptap.com/app/" + tapTapAppId);
                                   Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                   appContext.startActivity(it);
                               }
                           } else {
                               //直接调用app升级下载接口
                               if (downloading) {
                                   Logger.d("已经在下载中");
                               } else {
                                   updateDialog.setState(UpdateDialog.STATE_DOWNLOADING);
                                   downloadJob.start();
                                   downloading = true;
                                   invokeTrackSdkUpdate(appContext, 80003);
                               }
                           }
                       }
                   },

                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                invokeTrackSdkUpdate(appContext, 80002);
                                updateDialog.dismiss();
                                forceUpdating = false;
                                if (appUpdate.update_type == 1) {
                                    activity.finish();
                                    System.exit(0);
                                } else {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotice();
                                        }
                                    });
                                }
                            }
                        });

        return dialog;
    }

    /**
     * 发起融合公告
     */
    private void showNotice() {

        // Returns when the init data has no union section; otherwise reads the server notice,
        // records its blockLogin into initBlocked, and shows it as a text dialog or as a web
        // dialog.
        if (mInitBean.union == null) {
            return;
        }

        //显示后台下发的公告
        InitNotice notice = mInitBean.union.notice;

        try {
            if (notice != null && activity != null && !activity.isFinishing()) {
                String title = mInitBean.union.notice.title;
                String content = mInitBean.union.notice.content;
                int urlType = mInitBean.union.notice.urlType;
                String url = mInitBean.union.notice.url;
                String full_url = mInitBean.union.notice.fullUrl;
                String half_url = mInitBean.union.notice.halfUrl;
                int expireType = mInitBean.union.notice.expireType;
                // initBlocked is set before the show check, so a notice that is not shown this
                // time still blocks login.
                initBlocked = mInitBean.union.notice.blockLogin;

                boolean showDialog = false;
                // Expire type 0 limits how often the notice appears through
                // Utils.getDialogShowTimeByTypeId; any other type shows it every time.
                if (expireType == 0) {//当类型为0，按照时间间隔去打开
                    showDialog = Utils.getDialogShowTimeByTypeId(activity, "#");
                } else {
                    showDialog = true;
                }

                if (showDialog) {
                    // Without a half-screen url the text dialog is used; its button reads view
                    // details when a url exists, and it becomes force-shown when login is blocked
                    // and urlType 1 gives an external url.
                    if (TextUtils.isEmpty(half_url)) {
                        HashMap<String, Object> varMap = new HashMap<>();

                        varMap.put("title", title);
                        varMap.put("content", content);
                        varMap.put("actionCount", 1);
                        varMap.put("url", url);
                        varMap.put("url_type", urlType);
                        if (TextUtils.isEmpty(url)) {
                            varMap.put("leftAction", "我知道了");
                        } else {
                            varMap.put("leftAction", "查看详情");
                        }

                        popupDialog = createNoticeDialog(2000, varMap);
                        if (initBlocked == 1 && urlType == 1 && !TextUtils.isEmpty(url)) {
                            popupDialog.setForceShow();
                        }

                        popupDialog.show();
                    } else {
                        // Portrait uses the half-screen url and landscape the full-screen one; the
                        // factory may return null, in which case nothing is shown.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            noticeDialog = NoticeDialogFactory.create(activity, half_url, url, title, urlType);
                        } else {
                            noticeDialog = NoticeDialogFactory.create(activity, full_url, url, title, urlType);
                        }

                        if (noticeDialog != null)
                            noticeDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            // Any error while building the notice is only logged.
            e.printStackTrace();
            Log.e("commonsdk", "融合公告解析出现异常");
        }
    }

    private NoticeDialog2 createNoticeDialog(int level, HashMap<String, Object> varMap) {
        // The level selects behaviour in dialogListener: 1000 for downtime, 2000 for server
        // notices.
        NoticeDialog2.Builder builder = new NoticeDialog2.Builder(activity);
        builder.setLevel(level);
        builder.setParams(varMap);
        builder.setClickListener(dialogListener);
        return builder.build();
    }

    public static void invokeTrackSdkUpdate(Context context, int opt) {

        Logger.d("发送下载统计 opt = " + opt);

        // Reads mInitBean.union.updateConfig without checks; its callers are the update paths,
        // which only exist after parseAppUpdate found that config.
        EventTrackManager.getInstance().invokeTrackEvent(context.getApplicationContext(), 8, opt, mInitBean.union.updateConfig.taskId, mInitBean.union.updateConfig.isAutoCfg + "", mInitBean.union.updateConfig.updateUrl + "", mInitBean.union.updateConfig.updateType + "");
    }

    public static void invokeTrackHotFix(int opt) {
    }


    /**
     * 检测充值参数
     */
    private void validateChargeInfo(Activity context, KKKGameChargeInfo info) {
        // Stops at the first problem after a toast; an empty Sociaty is not treated as a problem
        // and is set to "none" instead.
        if (info.getAmount() < 0) {
            ToastUtil.toastInfo(context, "Amount 不能小于0");
            return;
        }

        if (TextUtils.isEmpty(info.getServerName())) {
            ToastUtil.toastInfo(context, "ServerName 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getRoleLevel())) {
            ToastUtil.toastInfo(context, "RoleLevel 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getSociaty())) {
            Logger.d("小米订单信息检查,Sociaty处理");
            info.setSociaty("none");
        }
        if (TextUtils.isEmpty(info.getLastMoney())) {
            ToastUtil.toastInfo(context, "LastMoney 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getVipLevel())) {
            ToastUtil.toastInfo(context, "VipLevel 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getCallbackURL())) {
            ToastUtil.toastInfo(context, "CallbackURL 不能为空");
            return;
        }

        if (TextUtils.isEmpty(info.getRoleId())) {
            ToastUtil.toastInfo(context, "RoleId 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getServerId())) {
            ToastUtil.toastInfo(context, "ServerId 不能为空");
            return;
        }
        if (TextUtils.isEmpty(info.getProductName())) {
            ToastUtil.toastInfo(context, "ProductName 不能为空");
            return;
        }
        if (info.getRate() < 0) {
            ToastUtil.toastInfo(context, "Rate 不能小于0");
            return;
        }
    }

    /**
     * APM数据上报，在子线程中执行
     *
     * @param eventId       当前需要统计的事件
     * @param extendMapInfo 扩展的角色信息，可为空
     */
    public void onEvent(final Context context, String eventId,
                 final Map<String, String> extendMapInfo) {
        // Lowercases the event id and builds the entity on a pool thread, so the call returns at
        // once.
        final String pn = eventId.toLowerCase();
        Logger.d("apm onEvent: " + pn + " on new thread running");

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DataInsideEntity sdkInsideEntity = new DataInsideEntity(context);
                sdkInsideEntity.pn = pn;
                sdkInsideEntity.game_id = MetaDataUtil.getGameId(context);
                // device_uuid and utma are read from the common parameters filled by
                // CommonParamMap.init.
                sdkInsideEntity.device_uuid = CommonParamMap.get("device_uuid").toString();
                sdkInsideEntity.utma = CommonParamMap.get("utma").toString();
                sdkInsideEntity.channel = getCachedChannelName();
                sdkInsideEntity.from_id = MetaDataUtil.getChanleId(context) + "";

                sdkInsideEntity.platform_version = getCurrentChannelVersion();
                sdkInsideEntity.version = (constants != null ? constants.sdkVersion : "");

                //融合包id
                sdkInsideEntity.package_id = MetaDataUtil.get3kPackageId(context);
                // A missing user id or guid becomes an empty string.
                if (CommonBackLoginInfo.getInstance().userId != null) {
                    sdkInsideEntity.user_id = CommonBackLoginInfo.getInstance().userId;
                } else {
                    sdkInsideEntity.user_id = "";
                }
                if (CommonBackLoginInfo.getInstance().guid != null) {
                    sdkInsideEntity.guid = CommonBackLoginInfo.getInstance().guid;
                } else {
                    sdkInsideEntity.guid = "";
                }

                //获取游戏数据
                if (extendMapInfo != null) {
                    // Each role field is empty when its key is absent; addtime keeps the entity's
                    // default unless given.
                    sdkInsideEntity.server_id = (extendMapInfo.containsKey("server_id") ? extendMapInfo.get("server_id") : "");
                    sdkInsideEntity.server_name = (extendMapInfo.containsKey("server_name") ? extendMapInfo.get("server_name") : "");
                    sdkInsideEntity.role_id = (extendMapInfo.containsKey("role_id") ? extendMapInfo.get("role_id") : "");
                    sdkInsideEntity.role_name = (extendMapInfo.containsKey("role_name") ? extendMapInfo.get("role_name") : "");
                    sdkInsideEntity.role_level = (extendMapInfo.containsKey("role_level") ? extendMapInfo.get("role_level") : "");
                    sdkInsideEntity.vip_level = (extendMapInfo.containsKey("vip_level") ? extendMapInfo.get("vip_level") : "");
                    sdkInsideEntity.balance = (extendMapInfo.containsKey("balance") ? extendMapInfo.get("balance") : "");
                    if (extendMapInfo.containsKey("addtime")) {
                        sdkInsideEntity.addtime = extendMapInfo.get("addtime");
                    }
                }

                try {
                    // The same entity goes to both data endpoints; any exception is only logged.
                    DataSdkPluginSdk.getInstance().postDomesticDataV2(context, sdkInsideEntity);
                    DataSdkPluginSdk.getInstance().postInsideData(context, sdkInsideEntity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkPluginUpdate(Context context, JSONArray plugins, final IRequestCallback callback) {
        //检查融合子插件更新
        RequestApi.updatePlugins(context, plugins, callback);
    }

    private CircleProgressLoadingDialog getLoadingDialog() {
        // Built once with the activity stored at that time.
        if (loadingDialog == null) {
            loadingDialog = new CircleProgressLoadingDialog.Builder(activity).build();
        }

        return loadingDialog;
    }

    public void showLoading() {
        loadingDialog = getLoadingDialog();
        // Dereferences activity, so an activity must already be stored by initSdk or
        // initChannelSdk.
        if (!activity.isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Called at the start of every init result, so a loading dialog shown by retryInit is
        // dismissed there.
        if (!activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shared response handler for the online-time reports, created on the first timer run.
     */
    private AddictionCheckCallback roleOnlineCallback;

    class AddictionCheckCallback implements IRequestCallback {

        @Override
        public void onResponse(ResultInfo resultInfo) {
            // Reads prompt and status from the data. Status 1 shows a countdown dialog whose
            // button ends the process; status 2 offers real-name verification or exit; both stop
            // the online timer, and any other status leaves it running.
            if (resultInfo == null || TextUtils.isEmpty(resultInfo.data)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(resultInfo.data);
                String prompt = jsonObject.getString("prompt");
                int status = jsonObject.getInt("status");

                if (status == 1) {
                    // The tips dialog is built once, so a later prompt text is not applied to it.
                    if (tipsDialog == null) {
                        tipsDialog = new TipsFuseDialog(activity);
                        tipsDialog.setContentText(prompt);
                        tipsDialog.setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tipsDialog != null) {
                                    tipsDialog.dismiss();
                                }

                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                System.exit(0);
                            }
                        });
                    }

                    tipsDialog.show();
                    tipsDialog.startCountDown();

                    if (roleOnlineWorker != null) {
                        roleOnlineWorker.cancel();
                    }
                } else if (status == 2) {
                    // The real-name path restarts the online timer when verification returns any
                    // result; realNameShowing keeps the confirm dialog hidden until then.
                    if (confirmDialog == null) {
                        confirmDialog = new TipsFuseConfirmDialog(activity);
                        confirmDialog.setContentText(prompt);
                        confirmDialog.setLeftText("退出游戏");
                        confirmDialog.setRightText("立即实名");
                        confirmDialog.setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }

                                if (!realNameShowing) {
                                    realNameShowing = true;
                                    RealNameDialog realNameDialog = new RealNameDialog(activity);
                                    realNameDialog.hideCloseButton();
                                    realNameDialog.setResultCallback(new RealNameDialog.ResultCallback() {
                                        @Override
                                        public void onResult(int result, String msg) {
                                            realNameShowing = false;
                                            startRoleOnlineWork();
                                        }
                                    });
                                    realNameDialog.show();
                                }
                            }
                        });
                        confirmDialog.setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }

                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                System.exit(0);
                            }
                        });
                    }

                    if (!realNameShowing) {
                        confirmDialog.show();
                        confirmDialog.startCountDown();
                    }

                    if (roleOnlineWorker != null) {
                        roleOnlineWorker.cancel();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the plugin class can be loaded, so plugin code is touched only when present.
     */
    private boolean hasTouTiaoPlugin() {
        try {
            Class.forName("cn.draritro.gamesdk.fuse.media.plugins.TouTiaoAdVideoPlugin");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Resumes the update download when connectivity returns and a job exists that is not running;
     * on disconnect it pauses the job, clears downloading and shows an error in the update dialog.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity == null) return;

            if (DeviceInfoUtils.isNetworkConnected(context)) {
                if (downloadJob != null) {
                    if (!downloading) {
                        downloading = true;
                        downloadJob.start();
                    }
                }
            } else {
                if (downloadJob != null) {
                    downloadJob.pause();
                    downloading = false;
                    updateDialog.showError("网络已断开，请联网重试");
                }
            }
        }
    }

    /**
     * Finishes an order for the cloned charge info: cancels the loading dialog, then either fills
     * the order fields and hands the info to the channel's charge, or marks failure and shows a
     * toast.
     */
    class ChargeOrderCallback implements IRequestCallback {

        KKKGameChargeInfo chargeInfo;

        public ChargeOrderCallback(KKKGameChargeInfo info) {
            this.chargeInfo = info;
        }

        @Override
        public void onResponse(ResultInfo resultInfo) {
            if (chargeLoadingDialog != null && chargeLoadingDialog.isShowing()) {
                chargeLoadingDialog.cancel();
            }

            // newChargeInfo and chargeInfo refer to the same object, so changes through either are
            // seen by both.
            KKKGameChargeInfo newChargeInfo = chargeInfo;

            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                OrderResult orderResult = OrderResult.parse(resultInfo.data);

                // A missing order id marks the charge failed and tracks event 30301 with the
                // amount.
                if (orderResult == null || orderResult.data == null || TextUtils.isEmpty(orderResult.data.orderId)) {
                    newChargeInfo.setState(false);
                    ToastUtil.toastInfo(activity,
                            "获取订单号为空，请稍等再下单");

                    EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 3, 30301,
                            String.valueOf(chargeInfo.getAmount()));
                    return;
                }

                newChargeInfo.setOrderId(orderResult.data.orderId);
                newChargeInfo.setOrderSign(orderResult.data.orderSign);
                newChargeInfo.setChannelNotifyUrl(orderResult.data.notifyUrl);
                // The server's product id replaces the game's only when present.
                if (!TextUtils.isEmpty(orderResult.data.productId)) {
                    newChargeInfo.setProductId(orderResult.data.productId);
                }
                newChargeInfo.setState(true);

                // With ad monitoring on, the order is reported, saved in the local order table
                // with the current time in milliseconds and two zero fields, and polled; a polling
                // error is only logged.
                if (mediaTrackHandler != null) {
                    Map<String, String> extraMap = new HashMap<>();
                    extraMap.put("amount", chargeInfo.getAmount() + "");
                    extraMap.put("order_id", chargeInfo.getOrderId());
                    mediaTrackHandler.onOrder(appContext, extraMap);
                    //缓存订单，供广告监测平台轮询
                    CacheOrderInfo orderInfo = new CacheOrderInfo(chargeInfo.getOrderId(), chargeInfo.getAmount() + "",
                            String.valueOf(System.currentTimeMillis()), 0, 0);
                    MediaOrderDbUtils.insertData(appContext, orderInfo);

                    try {
                        PollingUtils.getInstance().executePolling(appContext, orderInfo, fuseCallback, cacheOrderCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                try {
                    //表示有真实值
                    if (!TextUtils.isEmpty(MetaDataUtil.getRealAppid(activity))) {
                        // callBackInfo becomes the real app id, two bars and the order id, such as
                        // abc||123, or the order id alone without a real app id. It is built
                        // before the braces are stripped, so order {123} becomes 123 while
                        // callBackInfo keeps {123}.
                        newChargeInfo.setCallBackInfo(MetaDataUtil.getRealAppid(activity) + "||" + chargeInfo.getOrderId());
                    } else {
                        newChargeInfo.setCallBackInfo(chargeInfo.getOrderId());
                    }

                    newChargeInfo.setOrderId(newChargeInfo.getOrderId().replace("{", ""));
                    newChargeInfo.setOrderId(newChargeInfo.getOrderId().replace("}", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.d("order====" + newChargeInfo.getCallBackInfo());
                ReflectInvoker.invoke(ChannelFunctionName.charge, new Class[]{Activity.class, KKKGameChargeInfo.class}, new Object[]{activity, newChargeInfo});
            } else {
                newChargeInfo.setState(false);
                if (resultInfo.msg != null) {
                    String showmsg = resultInfo.msg;
                    // For channel id 9 a fixed prefix is replaced by # and only the text after the
                    // first # is shown, so PREFIX:text becomes #text and then text; when nothing
                    // follows the #, the index error is logged and the replaced text is shown.
                    if (platformChannelId == 9) {
                        showmsg = showmsg.replace("渠道支付异常:", "#");
                        if (showmsg.contains("#")) {
                            try {
                                showmsg = showmsg.split("#")[1];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ToastUtil.toastInfo(activity, showmsg);
                } else {
                    // Without a message the toast shows the response code instead.
                    ToastUtil.toastInfo(activity, "获取充值信息异常,code is " + resultInfo.code);
                }

                EventTrackManager.getInstance().invokeTrackEvent(appContext.getApplicationContext(), 3, 30301,
                        String.valueOf(chargeInfo.getAmount()));
            }
        }
    }
}
