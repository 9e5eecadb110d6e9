/*
 * Runs the login round trip and reports its outcome to the game through KKKGameCallBack.
 * requestLogin sends the verify request, and its response handler either fills the shared
 * CommonBackLoginInfo singleton from the server JSON or, on failure, can restore the last cached
 * user, calls noticeLoginFail and posts message 119 to the handler. On success the real-name mode
 * decides between finishing at once and showing real-name dialogs whose callbacks all end in
 * finishLogin. finishLogin caches the login info, calls noticeLoginSuccess (which may show the
 * login notice before calling loginOnFinish), then posts message 200. Static fields hold the
 * manager, the last notice and the open dialogs, so state carries over from one call to the next.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.gamesdk.base.entity.ChannelFunctionName;
import cn.draritro.gamesdk.base.entity.CommonBackChargeInfo;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.FuseLoginStack;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.fuse.CommonSdkMangerImpl;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.ReflectInvoker;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.fuse.privacy.NoticeInfo;
import cn.draritro.gamesdk.fuse.media.MediaTrackHandler;
import cn.draritro.tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调
 */
public class LoginFlow {
	//H5公告弹框
	private static Dialog dialog;
	/**
	 * 充值回调
	 * @param callback 充值回调
	 * @param code 错误码
	 */
	public static void noticeChargeResult(KKKGameCallBack callback, int code) {
		// Any nonzero code maps to status -2, so only code 0 reports a completed charge; for
		// example code 1 and code -1 both give -2.
		CommonBackChargeInfo commonBackChargeInfo = new CommonBackChargeInfo();
		if (code == 0) {
			commonBackChargeInfo.statusCode = 0;
			commonBackChargeInfo.desc = "充值流程完成";
		}else {
			commonBackChargeInfo.statusCode = -2;
			commonBackChargeInfo.desc = "充值流程未完成";
		}				
		// With a null callback the info object is built and then dropped.
		if (callback != null) {
			callback.chargeOnFinish(commonBackChargeInfo.statusCode, commonBackChargeInfo.toJson());
		}
	}

	
	
	/**
	 * Called only from finishLogin, after the login info has been filled and cached.
	 */
	private static void noticeLoginSuccess(Activity activity, CommonBackLoginInfo commonBackLoginInfo, KKKGameCallBack gameCallBack) {
		Logger.d("回调CP -> noticeLoginSuccess");
		// The user id is set on the helper before any callback runs, so it is already in place
		// when the game hears of the login.
		if (Utils.isBuglyAccessable(activity)) {
        	BuglyUserHelper.setUserId(commonBackLoginInfo.userId);
		}

		// Every link of the chain is null-checked because init may have delivered no config;
		// without a loginNotice no dialog is shown and login still completes.
		if(CommonSdkMangerImpl.mInitBean != null && CommonSdkMangerImpl.mInitBean.initConfig != null
				&& CommonSdkMangerImpl.mInitBean.initConfig.loginNotice != null){
			showNotice(activity, CommonSdkMangerImpl.mInitBean.initConfig.loginNotice, gameCallBack);
		}

		Logger.d(commonBackLoginInfo.toJson());
		// On a switch of account the game gets reloginOnFinish with code 4 first and then the
		// normal loginOnFinish, so it sees two callbacks for one login.
		if (commonBackLoginInfo.isChangeUser) {//切换 账号回调
			Logger.d("回调CP -> noticeLoginSuccess -> reloginOnFinish. code=4");
			gameCallBack.reloginOnFinish(4, "切换账号回调");
		}
		Logger.d("回调CP -> noticeLoginSuccess -> loginOnFinish. code="+commonBackLoginInfo.statusCode);
		gameCallBack.loginOnFinish(commonBackLoginInfo.statusCode, commonBackLoginInfo.toJson());
		// isLogined is set after loginOnFinish returns, so code running inside that callback still
		// sees the earlier value.
		CommonBackLoginInfo.getInstance().isLogined = true;
	}

	/**
	 * Kept static so the click listener built in createNoticeDialog can dismiss the dialog; each
	 * plain notice shown replaces it.
	 */
	private static NoticeDialog2 noticeDialog;
	/**
	 * 显示公告dialog
	 */
	private static void showNotice(final Activity activity, NoticeInfo newNotice, KKKGameCallBack callBack) {
		// Returning here, before the assignment below, leaves the notice field at its earlier
		// value.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The notice field is updated before the show check, so it holds the latest notice even
		// when nothing ends up shown.
		notice = newNotice;
		String topic = notice.title;
		String content = notice.content;
		int noticeUrltype = notice.urlType;
		String noticeUrl = notice.url;
		String h5UrlLandscape = notice.h5UrlLandscape;
		String h5UrlPortrait = notice.h5UrlPortrait;

		//是否强制显示
		if (newNotice.forceShow == 0 && !SPUtils.getDialogShowTimeByName(activity, "login_after_notice")) {
			return;
		}

		// Only the portrait H5 url picks the path: if it is empty the plain dialog is used even
		// when a landscape url exists.
		if (TextUtils.isEmpty(h5UrlPortrait)) {//如果是普通公告
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("title", topic);
			hashMap.put("content", content);
			hashMap.put("actionCount", 1);
			hashMap.put("url", noticeUrl);
			hashMap.put("url_type", noticeUrltype);
			// The single button reads as an acknowledgement when there is no url and as a details
			// link when there is one; null and empty are treated alike.
			if (null == noticeUrl || "".equals(noticeUrl)) {
				hashMap.put("leftAction", "我知道了");
			} else {
				hashMap.put("leftAction", "查看详情");
			}
			// The dialog is stored in noticeDialog before show is called, which the click listener
			// depends on to dismiss it.
			noticeDialog = createNoticeDialog(activity,2000,hashMap,callBack);
			noticeDialog.show();
		} else {//HTML5 公告
			// The url is chosen from the orientation at show time; rotating the device afterwards
			// does not swap it.
			if (activity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT) {
				dialog = NoticeDialogFactory.create(activity, h5UrlPortrait, noticeUrl, topic, noticeUrltype);
			} else {
				dialog = NoticeDialogFactory.create(activity, h5UrlLandscape, noticeUrl, topic, noticeUrltype);
			}
			// The factory may return null, in which case nothing is shown.
			if(dialog != null){
				dialog.show();
			}
		}
	}

	/**
	 * Last notice passed to showNotice; it stays set after the dialog closes.
	 */
	public static NoticeInfo notice;
	private static NoticeDialog2 createNoticeDialog(final Activity activity, int level, HashMap<String, Object> hashMap, final KKKGameCallBack callBack) {
		NoticeDialog2.Builder builder = new NoticeDialog2.Builder(activity);
		builder.setLevel(level);
		builder.setParams(hashMap);
		builder.setClickListener(new NoticeDialog2.ItemClickListener() {

			@Override
			public void onAction(View view, String action) {

			}

			@Override
			public void onItemClick(View view, int level, int actionId, String url, int urlType) {
				if(noticeDialog != null){
					noticeDialog.dismiss();
				}
				// A non-empty url is opened in FuseWebActivity.
				if (!TextUtils.isEmpty(url)) {
					FuseWebActivity.start(activity, url);
				}
			}
		});
		return  builder.build();
	}

	/**
	 * Set by requestLogin and read by finishLogin; it stays null until a login request has been
	 * made.
	 */
	public static CommonSdkMangerImpl sdkManager;
	/**
	 * 回调CP登陆失败
	 * @param statusCode 错误码
	 */
	public static void noticeLoginFail(Activity activity, KKKGameCallBack gameCallBack, int statusCode) {
		// Clears fields on the shared singleton rather than a new object, so the previous login's
		// identity is wiped; userName, bind_phone_url, isChangeUser and real_name_status are not
		// touched here.
		CommonBackLoginInfo commonBackLoginInfo = CommonBackLoginInfo.getInstance();
		commonBackLoginInfo.userId = "";
		commonBackLoginInfo.cpUserId = "";
		// The timestamp is the current time in milliseconds as decimal text, for example a clock
		// of 1234567 gives "1234567".
		commonBackLoginInfo.timestamp = System.currentTimeMillis() + "";
		commonBackLoginInfo.statusCode = statusCode;
		commonBackLoginInfo.guid = "";
		commonBackLoginInfo.cp_ext = null;
		commonBackLoginInfo.ext_channel_resp = null;
		commonBackLoginInfo.is_bind_phone = 0;
		commonBackLoginInfo.new_sign = "";
		//实名制相关初始化
		CommonBackLoginInfo.getInstance().login_real_name_cfg_mode = 0;
		CommonBackLoginInfo.getInstance().login_real_name_cfg_show_count = 0;
		CommonBackLoginInfo.getInstance().ext = "";
		CommonBackLoginInfo.getInstance().is_skip_realname = 0;
		CommonBackLoginInfo.getInstance().age = 0;
		Logger.d("ShowLoginFail=" + commonBackLoginInfo.toJson());
		// The same status code appears as the first argument and as statusCode inside the JSON,
		// for example -1 from requestLogin.
		gameCallBack.loginOnFinish(commonBackLoginInfo.statusCode, commonBackLoginInfo.toJson());
	}
	
	/**
	 * 保存登录信息
	 */
	public static void saveLoginInfo(Activity activity, String userId, String userName, String token, JSONObject sessionData, int platformChanleId) {
		// Writes the given identity into the shared singleton with statusCode forced to 0;
		// hasCheck ends true only when sessionData is non-null.
		CommonBackLoginInfo.getInstance().userId = userId;
		CommonBackLoginInfo.getInstance().cpUserId = "";
		// A null userName is stored as an empty string so toJson never sees null here.
		CommonBackLoginInfo.getInstance().userName = userName == null ? "" : userName;
		CommonBackLoginInfo.getInstance().statusCode = 0;
		CommonBackLoginInfo.getInstance().hasCheck = false;
		CommonBackLoginInfo.getInstance().platformChanleId = platformChanleId;
		if (sessionData != null) {
			CommonBackLoginInfo.getInstance().setSessionData(sessionData);
			CommonBackLoginInfo.getInstance().hasCheck = true;
		}
	}
	/**
	 * Static so its two click listeners, built before show, can dismiss it through this field.
	 */
	private static TipsFuseConfirmDialog confirmDialog;
	/**
	 * 登录请求
	 */
	public static void requestLogin(final Activity activity, final JSONObject param, final Handler handler, final KKKGameCallBack gameCallBack, final Config config, final CommonSdkMangerImpl sdkManager, final MediaTrackHandler mediaTrackHandler) {
		// Reset before the request so real-name values from an earlier login do not carry into a
		// response that lacks those keys.
		CommonBackLoginInfo.getInstance().login_real_name_cfg_mode = 0;//返回模式，0表示不需要实名
		CommonBackLoginInfo.getInstance().login_real_name_cfg_show_count = 0;
		CommonBackLoginInfo.getInstance().ext = "";
		CommonBackLoginInfo.getInstance().is_skip_realname = 0;
		CommonBackLoginInfo.getInstance().age = 0;
		// Stored statically because finishLogin, reached later from dialog callbacks, takes no
		// manager parameter.
		LoginFlow.sdkManager = sdkManager;
		RequestApi.userLoginVerify(activity.getApplicationContext(), param, new IRequestCallback() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				// Defaults used when param is null or lacks a key; a JSONException resets the two
				// booleans to these defaults, while actionChannelLoginUserInfo keeps whatever was
				// read before the error.
				boolean isLoginFailCallBack = true;
				int actionChannelLoginUserInfo = 0;
				boolean isResetLastLoginUserInfo = false;
				try {
					if (param != null) {
						if (param.has("isLoginFailCallBack")) {
							isLoginFailCallBack = param.getBoolean("isLoginFailCallBack");
						}
						if(param.has("actionChannelLoginUserInfo")){
							actionChannelLoginUserInfo = param.getInt("actionChannelLoginUserInfo");
						}
						if(param.has("isResetLastLoginUserInfo")){
							isResetLastLoginUserInfo = param.getBoolean("isResetLastLoginUserInfo");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isResetLastLoginUserInfo = false;
					isLoginFailCallBack = true;
				}
				// Success needs code 0 and non-empty data; code 0 with empty data takes the
				// failure branch.
				if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
					String real_name_msg = "";
					JSONObject respObj;
					try {
						respObj = new JSONObject(resultInfo.data);
						CommonBackLoginInfo commonBackLoginInfo = CommonBackLoginInfo.getInstance();
						commonBackLoginInfo.userId = respObj.getString("user_id");
						// isChangeUser is true only when a previous user id is recorded and
						// differs; a first login with no recorded id never counts as a switch.
						commonBackLoginInfo.isChangeUser = FuseLoginStack.lastLoginUserId != null && !FuseLoginStack.lastLoginUserId.equals(commonBackLoginInfo.userId);
						commonBackLoginInfo.cpUserId = respObj.getString("cp_user_id");
						commonBackLoginInfo.guid = respObj.getString("guid");
						commonBackLoginInfo.new_sign = respObj.getString("new_sign");
						commonBackLoginInfo.timestamp = respObj.getString("timestamp");
						commonBackLoginInfo.is_reg_user = respObj.getInt("is_reg_user");
						// The register report fires as soon as is_reg_user is read as 1, so a
						// parse error later in this block does not undo it.
						if(respObj.getInt("is_reg_user") == 1){//新用户上报
							if(mediaTrackHandler != null){
								mediaTrackHandler.onRegister(activity);
							}
						}
						// 是否需要绑定手机
						if(Utils.hasJsonKey(respObj,"is_bind_phone")) {
							commonBackLoginInfo.is_bind_phone = respObj.getInt("is_bind_phone");
						}
						// 绑定手机的地址
						if(Utils.hasJsonKey(respObj,"bind_phone_url")) {
							commonBackLoginInfo.bind_phone_url = respObj.getString("bind_phone_url");
						}
						/**
						 * 渠道登录后返回数据
						 */
						if(Utils.hasJsonKey(respObj,"ext_channel_resp")) {
							commonBackLoginInfo.ext_channel_resp = respObj.getJSONObject("ext_channel_resp");
						}
						
						
						// cp_ext arrives as a string holding JSON and is parsed a second time;
						// text that is not a JSON object throws and fails the login.
						if (respObj.has("cp_ext")) {
							commonBackLoginInfo.cp_ext = new JSONObject(respObj.getString("cp_ext"));
						}

						// A log upload starts only when is_report is 1 and report_task_id is
						// nonzero; all three inner keys must exist or the whole login fails to
						// parse.
						if(Utils.hasJsonKey(respObj, "init_log_report")){
							JSONObject reportObject = respObj.getJSONObject("init_log_report");
							int is_report = reportObject.getInt("is_report");
							int report_before_days = reportObject.getInt("report_before_days");
							int report_task_id = reportObject.getInt("report_task_id");
							if(is_report == 1 && report_task_id != 0){//上报
								RequestApi.uploadLog(activity.getApplicationContext(), commonBackLoginInfo.userId, report_task_id, report_before_days);
							}
						}

						/**
						 * 记录渠道的ext参数
						 */
						if(Utils.hasJsonKey(respObj,"ext_channel_resp"))
							commonBackLoginInfo.ext = respObj.getString("ext_channel_resp");
						//实名相关配置
						if(Utils.hasJsonKey(respObj, "login_real_name_cfg")){
							// mode, show_count and guest_limit_msg are all required once the block
							// exists.
							JSONObject login_real_name_cfg_Obj = respObj.getJSONObject("login_real_name_cfg");
							CommonBackLoginInfo.getInstance().login_real_name_cfg_mode = login_real_name_cfg_Obj.getInt("mode");
							CommonBackLoginInfo.getInstance().login_real_name_cfg_show_count = login_real_name_cfg_Obj.getInt("show_count");
							CommonBackLoginInfo.getInstance().guest_limit_msg = login_real_name_cfg_Obj.getString("guest_limit_msg");
						}
						if(Utils.hasJsonKey(respObj, "real_name_info")){
							JSONObject real_name_info_Obj = respObj.getJSONObject("real_name_info");
							//年龄
							CommonBackLoginInfo.getInstance().age = real_name_info_Obj.getInt("age");
							//实名状态
							CommonBackLoginInfo.getInstance().real_name_status = real_name_info_Obj.getInt("real_name_status");
							//实名提示语
							real_name_msg = real_name_info_Obj.getString("real_name_msg");
						}

						// agreementState becomes 1 only when showSwitch is 1 and agreeState is 0;
						// every other case, including a missing config, leaves 0.
						CommonBackLoginInfo.getInstance().agreementState = 0;
						if ((CommonSdkMangerImpl.mInitBean != null && CommonSdkMangerImpl.mInitBean.initConfig != null
								&& CommonSdkMangerImpl.mInitBean.initConfig.agreementConfig != null
								&& CommonSdkMangerImpl.mInitBean.initConfig.agreementConfig.showSwitch == 1
								&& CommonSdkMangerImpl.mInitBean.initConfig.agreementConfig.agreeState == 0))
							CommonBackLoginInfo.getInstance().agreementState = 1;


						// Each inner key is optional, unlike the real-name and heartbeat blocks.
						if (Utils.hasJsonKey(respObj, "income_anti_limit_cfg")) {
							JSONObject income_anti_limit_cfg_Obj = respObj.getJSONObject("income_anti_limit_cfg");

							if (Utils.hasJsonKey(income_anti_limit_cfg_Obj, "income_limit_tips_switch"))
								CommonBackLoginInfo.getInstance().income_limit_tips_switch = income_anti_limit_cfg_Obj.getInt("income_limit_tips_switch");

							if (Utils.hasJsonKey(income_anti_limit_cfg_Obj, "income_limit_tips"))
								CommonBackLoginInfo.getInstance().income_limit_tips = income_anti_limit_cfg_Obj.getString("income_limit_tips");
						}

						//防沉迷相关
						if (Utils.hasJsonKey(respObj, "addiction_heartbeat")){
							JSONObject addiction_heartbeat_Obj = respObj.getJSONObject("addiction_heartbeat");
							CommonBackLoginInfo.getInstance().addictionInfo_switch = addiction_heartbeat_Obj.getInt("enable");
							CommonBackLoginInfo.getInstance().addictionInfo_interval = addiction_heartbeat_Obj.getInt("interval");
						}
						/**
						 * 缓存guid
						 */
						Utils.setFuseGuid(activity, commonBackLoginInfo.guid);
						GuidStore.saveGuid(activity, commonBackLoginInfo.guid);
					} catch (JSONException e) {
						// Fields already written before the error stay in the singleton until
						// noticeLoginFail clears some of them; no handler message or toast follows
						// this path.
						e.printStackTrace();
						// an answer that does not parse is a failed login
						LoginFlow.noticeLoginFail(activity, gameCallBack, -1);
						return;
					}

					// The login event is sent after parsing and before any real-name dialog.
					if(sdkManager != null){
						sdkManager.onEvent(activity, (DataInsideEvent.SDK_USER_LOGIN + "").toLowerCase(), null);//统计
					}

					//实名相关流程
					int login_real_name_cfg_mode = CommonBackLoginInfo.getInstance().login_real_name_cfg_mode;
					// Mode 0 finishes at once, modes 1 and 2 may show the real-name dialog
					// (closable only in mode 1), and any other value forces a non-closable prompt.
					switch( login_real_name_cfg_mode ) {
						case 0://正常登录，无实名
							finishLogin(activity,gameCallBack,handler);
							break;
						case 1:
						case 2:
							boolean showRealName = true;
							if(login_real_name_cfg_mode == 1){
								// For mode 1 with show_count 0 the stored check for the
								// kkk_fuse_real_name_dialog key decides; mode 2 or a nonzero count
								// always shows. Mode 1, count 0 and a false check go straight to
								// finishLogin.
								if(CommonBackLoginInfo.getInstance().login_real_name_cfg_show_count == 0){
									showRealName = SPUtils.getDialogShowTimeByName(activity, "kkk_fuse_real_name_dialog");
								}
							}
							if (showRealName) {
								// When real_name_status is 3 a tips dialog with the server message
								// comes first and its button opens the real-name dialog; any other
								// status opens it directly.
								if(CommonBackLoginInfo.getInstance().real_name_status == 3){
									final TipsFuseDialog dialog = new TipsFuseDialog(activity);
									dialog.setContentText(real_name_msg);
									dialog.setRightText("立即实名");
									// Copied into a final local so the anonymous listener can read
									// it.
									final int mode = login_real_name_cfg_mode;
									dialog.setRightListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (dialog.isShowing()){
												dialog.dismiss();
											}
											showRealNameDialog(mode == 1,activity,gameCallBack,handler);
										}
									});
									dialog.show();
								}else{
									showRealNameDialog((login_real_name_cfg_mode == 1),activity,gameCallBack,handler);
								}
							}else{
								finishLogin(activity,gameCallBack,handler);
							}
							break;
						default:
							// Here the real-name dialog is never closable; with a status other
							// than 3 the confirm dialog offers only leaving the game or verifying.
							if(CommonBackLoginInfo.getInstance().real_name_status == 3){
								final TipsFuseDialog dialog = new TipsFuseDialog(activity);
								dialog.setContentText(real_name_msg);
								dialog.setRightText("立即实名");
								dialog.setRightListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (dialog.isShowing()){
											dialog.dismiss();
										}
										showRealNameDialog(false,activity,gameCallBack,handler);
									}
								});
								dialog.show();
							}else{
								confirmDialog = new TipsFuseConfirmDialog(activity);
								confirmDialog.setContentText(CommonBackLoginInfo.getInstance().guest_limit_msg);
								confirmDialog.setLeftText("退出游戏");
								confirmDialog.setRightText("立即实名");
								confirmDialog.setRightListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (confirmDialog != null){
											confirmDialog.dismiss();
										}
										showRealNameDialog(false,activity,gameCallBack,handler);
									}
								});
								confirmDialog.setLeftListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (confirmDialog != null) {
											confirmDialog.dismiss();
										}
										if (activity != null && !activity.isFinishing()) {
											activity.finish();
										}
										// Called after finish, so the whole process ends even if
										// other activities are still open.
										System.exit(0);
									}
								});
								confirmDialog.show();
							}
							break;
					}
					// This runs right after the switch, even while a real-name dialog is still
					// open. So the cached orders are resent and the login event is reported before
					// loginOnFinish reaches the game.
					JSONObject dataJson = (JSONObject)ReflectInvoker.invoke(ChannelFunctionName.extendFunctionExecute, new Class[]{ Activity.class, String.class, String.class},
							new Object[] { activity, "getDataJson", null});
					// config and its constants must be non-null here; the reflected result is cast
					// and passed on as is, null included.
					PayOrderCache.resendHistoryOrders(activity, config.constants.channelName, dataJson, config);

					// 登录事件上报
					Map<String, String> eventMap = new HashMap<String,String>();
					// The reported user_id is the cpUserId, not the userId.
					eventMap.put("user_id", CommonBackLoginInfo.getInstance().cpUserId);
					if(mediaTrackHandler != null){
						mediaTrackHandler.onUserLogin(activity, eventMap);
					}
				} else {
					Log.e("commonsdk", "login err " + resultInfo.msg);
					EventTrackManager.getInstance().invokeTrackEvent(activity, 2, 20601);
					Message toThisMessage = null;
					// With reset asked for, the singleton is released and refilled from the cached
					// entry for the last user id; if none exists the fail callback is forced on.
					if (isResetLastLoginUserInfo) {//重置为上一次登录成功的用户信息
						Logger.d("重置融合登录信息前：" + CommonBackLoginInfo.getInstance().toString());
						CommonBackLoginInfo.getInstance().release();
						Logger.d("重置融合登录信息release后：" + CommonBackLoginInfo.getInstance().toString());
						Logger.d("最后一次登录成功的userId：" + FuseLoginStack.lastLoginUserId);
						CommonBackLoginInfo oldCommonBackLoginInfo = FuseLoginStack.getLoginInfo(FuseLoginStack.lastLoginUserId);
						if (oldCommonBackLoginInfo != null) {
							CommonBackLoginInfo.getInstance().setLoginInfo(oldCommonBackLoginInfo);
							Logger.d("重置融合登录信息后：" + CommonBackLoginInfo.getInstance().toString());
						} else {
							isLoginFailCallBack = true;
						}
						try {//传递参数给游戏
							JSONObject jsonObject = new JSONObject();
							// Read after the restore, so this is the restored user's id, or
							// whatever release left when no entry was found.
							jsonObject.put("previousUserId", CommonBackLoginInfo.getInstance().userId);
							jsonObject.put("actionChannelLoginUserInfo", actionChannelLoginUserInfo);
							toThisMessage = new Message();
							toThisMessage.obj = jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// On failure the order is fail callback, then handler message 119, then a
					// toast of the server message.
					if (isLoginFailCallBack) {//回调登录失败
						LoginFlow.noticeLoginFail(activity, gameCallBack, -1);
					}
					if (handler != null) {
						// Message 119 carries the JSON string in obj only when a reset was asked
						// for and the JSON was built; otherwise it is sent empty.
						if(toThisMessage != null){
							toThisMessage.what = 119;
							handler.sendMessage(toThisMessage);
						}else{
							handler.sendEmptyMessage(119);
						}
					}
					ToastUtil.toastInfo(activity, resultInfo.msg);
				}
			}
		});
	}

	/**
	 * 显示实名dialog
	 */
	private static void showRealNameDialog(boolean isCanClose, final Activity activity, final KKKGameCallBack gameCallBack, final Handler handler){
		// isCanClose only controls the close button; whatever the dialog reports, login then
		// finishes.
		RealNameDialog dialog = new RealNameDialog(activity);
		if(isCanClose) {
			dialog.showCloseButton();
		} else {
			dialog.hideCloseButton();
		}
		dialog.setResultCallback(new RealNameDialog.ResultCallback() {
			@Override
			public void onResult(int code, String msg) {
				// Any result finishes login. The code and msg values are not used.
				finishLogin(activity,gameCallBack,handler);
			}
		});
		dialog.show();
	}

	/**
	 * Reached from mode 0, from a skipped real-name prompt and from every real-name result; online
	 * work starts only when a manager was stored and the heartbeat switch is 1.
	 */
	private static void finishLogin(Activity activity, KKKGameCallBack gameCallBack, Handler handler){
		//防沉迷
		if(sdkManager != null && CommonBackLoginInfo.getInstance().addictionInfo_switch == 1){
			sdkManager.startRoleOnlineWork();
		}
		//登录后缓存用户信息
		FuseLoginStack.putLoginInfo(CommonBackLoginInfo.copyNew(CommonBackLoginInfo.getInstance()));
		//回调CP登陆结果
		noticeLoginSuccess(activity, CommonBackLoginInfo.getInstance(), gameCallBack);
		//通知登录完成
		if (handler != null) {
			// Message 200 carries the channel ext text in its bundle under "data" when it is
			// non-empty, and is sent empty otherwise.
			if (!TextUtils.isEmpty(CommonBackLoginInfo.getInstance().ext)) {
				Message message = new Message();
				message.what = 200;
				Bundle bundle = new Bundle();
				bundle.putString("data", CommonBackLoginInfo.getInstance().ext);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}
}
