/*
 * Wraps a third-party game SDK in a shared singleton that the game drives through instance and
 * static methods. Results go back through an SDKCallback and static SDKBridge calls. onCreate
 * stores the activity and calls init, which registers one KKKGameCallBack. That callback updates
 * the shared fields mInitSuccess and mGoLogin and turns SDK results into callback calls. The role,
 * charge and exit-view calls use the manger field that init assigns, so they need init to have run
 * first, and the login calls also check mInitSuccess. The lifecycle methods pass Activity and
 * Application events to the SDK so it follows the host's lifecycle.
 */
package com.fenlaria.quicksdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.entry.CommonEvent;

import com.fenlaria.airfight.Airfight;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

	/**
	 * Receives login, logout, change-account, pay and exit results; each doLogin or doReLogin call
	 * replaces it.
	 */
	private SDKCallback mCallback = null;
	private static SDKManager sManager = null;
	private String sHttpAddress = null;
	/**
	 * Taken from Airfight.getContext() when the class loads and replaced by the activity passed to
	 * onCreate; the static methods hand it to the SDK as the current activity.
	 */
	private static Activity mContext = (Activity)Airfight.getContext();
	/**
	 * Assigned in init to the SDK singleton; doExitGame, the login calls and the role and charge
	 * calls go through it.
	 */
	KKKGameSdk manger;
	/**
	 * Init state: 0 while pending, 1 after the SDK reported result 0 or 1, 2 after any other
	 * result; set in initOnFinish.
	 */
	private int mInitSuccess = 0;
	/**
	 * Counts doLogin calls made after init failed.
	 */
	private int nFailCount = 0;
	/**
	 * Set true by a successful login result and false by logout, relogin or account-change
	 * results; onResume reads it to decide whether to re-check the account.
	 */
	private boolean mGoLogin = false;

	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SDKManager getInstance(){
		if (sManager==null){
			sManager = new SDKManager();
		}
		return sManager;
	}
	
	/**
	 * Returns null until getInstance has created the manager, even when mContext is already set.
	 */
	public static Activity getContext(){
		if (sManager==null) {
			return null;
		}else{
			return mContext;
		}
	}
	
	/**
	 * Reports the SDK's phone-binding state to the bridge as "1" for bound and "0" for not bound.
	 */
	public static void checkBindPhone(){
		if (KKKGameSdk.getInstance().checkBindPhoneState()) {
			//绑定
			SDKBridge.callbackBindPhoneData("1");
		} else {
			//未绑定
			SDKBridge.callbackBindPhoneData("0");
		}
	}
	
	/**
	 * Asks the SDK extension "getUserAge" and forwards the age as text only when it is positive,
	 * so 18 becomes "18"; an age of zero or less sends nothing.
	 */
	public static void checkRealName(){
		int userAge =  (Integer) KKKGameSdk.getInstance().extendFunctionExecute(mContext, "getUserAge", null);
		if (userAge > 0) {
			//已实名认证	
			SDKBridge.onAgeCallback(userAge+"");
		}
	}
	
	/**
	 * Returns the raw age from the same extension call; checkRealName treats a positive value as
	 * verified.
	 */
	public static int doCheckIsRealName(){
		return (Integer) KKKGameSdk.getInstance().extendFunctionExecute(mContext, "getUserAge", null);
	}
	
	public static int doGetUserAge(){
		return (Integer) KKKGameSdk.getInstance().extendFunctionExecute(mContext, "getUserAge", null);
	}
	
	public static void openRealNamePage(){
		KKKGameSdk.getInstance().openRealNamePage(mContext, 1);
	}
	
	/**
	 * Both parameters are ignored; the call only opens the SDK's personal view.
	 */
	public static void doOpenSmrz(final int smrzType,final String smrzInfo){
		KKKGameSdk.getInstance().showPersonView(mContext);
	}

	/**
	 * String concatenation turns the numeric deploy id into text.
	 */
	public static String getKKKPlatformId(){
		return KKKGameSdk.getInstance().getDeployId(mContext)+"";
	}
	
	public static String getKKKPlatformChildId(){
		return KKKGameSdk.getInstance().getPackageId(mContext)+"";
	}
	
	public void setHttpAddress(String HttpAddress){
		sHttpAddress = HttpAddress;
	}

	public void finishGame() {
		if(mContext != null){
			mContext.finish();
		}
	}

	public void doLogout() {
		onLogoutCallback();
	}
	
	/**
	 * Returns 0 when the SDK has its own exit view and 1 when it has none.
	 */
	public int doExitGame(){
		boolean hasExitView = manger.hasExitView(mContext);
		return hasExitView?0:1;
	}

	/**
	 * Opens the SDK exit view only if one exists; a result code of 0 from it reaches
	 * onExitGameCallback through exitViewOnFinish.
	 */
	public void showSdkExitDialog(){
		if (KKKGameSdk.getInstance().hasExitView(mContext)) {
			KKKGameSdk.getInstance().showExitView(mContext);
		}		
	}

	/**
	 * The callback is stored first so that SDK results arriving later reach it. While init is
	 * still pending (state 0), the call does nothing and the caller has to try again. After init
	 * failed (state 2), nFailCount counts the calls; the fifth and later fire the failure callback.
	 */
	public void doLogin(SDKCallback cb){
		mCallback = cb;
		// && short-circuits, so the counter only moves while init has failed; calls one to four
		// after a failure do nothing.
		if ((mInitSuccess==2)&&(++nFailCount>=5)) {
			SDKBridge.onInitFailCallBack();
		}else{
			if (mInitSuccess==1) {
				manger.login(mContext);
			}
		}
	}

	/**
	 * Checks init state the way doLogin does, but a failed init is ignored without counting. On
	 * success it starts the SDK relogin flow, whose result arrives in reloginOnFinish.
	 */
	public void doReLogin(SDKCallback cb){
		mCallback = cb;
		if (mInitSuccess==2) {
		}else{
			if (mInitSuccess==1) {
				manger.reLogin(mContext);
			}
		}
	}
	
	/**
	 * Every key is read with getString, so one missing key throws JSONException, which is logged
	 * and skips the SDK call. Type 1 reports role login, 2 role creation and 3 a level-up; any
	 * other type parses but reports nothing.
	 */
	public void doSubmitData(int type, String data){
		try {
			Log.e("doSubmitData", data);
			JSONObject json = new JSONObject(data);
			KKKGameRoleData gameRole = new KKKGameRoleData();
			gameRole.setRoleId(json.getString("role_id"));//角色 id
			gameRole.setRoleName(json.getString("role_name"));//角色名称
			gameRole.setRoleLevel(json.getString("role_level"));//角色等级
			gameRole.setServerId(json.getString("server_id"));//服务区 id
			gameRole.setServerName(json.getString("server_name"));//服务区名称
			gameRole.setVipLevel(json.getString("vip_level"));//VIP 等级
			gameRole.setUserMoney(json.getString("balance"));//用户拥有游戏币
			gameRole.setRoleCTime(json.getString("cr_time"));//角色创建时间
			gameRole.setPower(json.getString("role_score"));//战力
			gameRole.setPartyName(json.getString("union_name"));//公会名称
			gameRole.setPartyId(json.getString("union_id"));//公会 id
			
			if (type == 1) {
				manger.roleLogin(mContext, gameRole);//角色登陆
			} else if (type == 2) {
				manger.roleCreate(mContext, gameRole);//角色创建
			} else if (type == 3) {
				manger.roleLevelUpdate(mContext, gameRole);//角色等级提升
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@SuppressLint("NewApi")
	public void doCopy(String name){
		ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); // 获取复制板实例
		clip.setPrimaryClip(ClipData.newPlainText("text", name));
	}
	
	/**
	 * Builds a charge request from the role JSON and hands it to the SDK; a JSONException from any
	 * required key is logged and no charge starts.
	 */
	protected void doRealPay(final int type, float price, String role,final String orderId){
		try {
			Log.e("doRealPay", orderId);
			JSONObject gMessage = new JSONObject(role);
			KKKGameChargeInfo gameCharge = new KKKGameChargeInfo();
			// The amount is sent in hundredths of the price and truncated toward zero: 6.0 becomes
			// 600, and 0.999 gives 99.9, which the cast cuts to 99.
			gameCharge.setAmount((int) (price * 100));//商品价格
			gameCharge.setServerId(gMessage.getString("serverId"));//服务区 id
			gameCharge.setRoleId(gMessage.getString("roleId"));//角色 id
			gameCharge.setRoleName(gMessage.getString("roleName"));//角色名称
			gameCharge.setRate(10);//游戏币比例
			gameCharge.setProductName("金币");//商品名称
			gameCharge.setServerName(gMessage.getString("serverName"));//服务区名称
			gameCharge.setCallBackInfo(orderId);//透传信息
			gameCharge.setProductId(gMessage.getString("sRechid"));//商品 id
			gameCharge.setRoleLevel(gMessage.getString("roleLevel"));//角色等级
			gameCharge.setCallbackURL("http://pay.example/3kArdNew/rechargeNotify/900");//游戏方回调 url
			gameCharge.setVipLevel(gMessage.getString("vipLevel"));//VIP 等级
			gameCharge.setCpRoleChannelId(null);
			gameCharge.setCpSign(null);
			// getString throws when the key is absent, so only an empty value falls back to
			// "none", not a missing one.
			if(gMessage.getString("balance").length()>0){
				gameCharge.setLastMoney(gMessage.getString("balance"));//游戏币余额  若无，传"none"
			}else{
				gameCharge.setLastMoney("none");
			}
			if(gMessage.getString("unionName").length()>0){
				gameCharge.setSociaty(gMessage.getString("unionName"));//公会名 若无，传"none"
			}else{
				gameCharge.setSociaty("none");
			}
			// sdes and chargeCount are optional: when absent they default to "none" and 0.
			if (gMessage.has("sdes")) {
				gameCharge.setDes(gMessage.getString("sdes"));
			} else {
				gameCharge.setDes("none");
			}
			
			if (gMessage.has("chargeCount")) {
				gameCharge.setChargeMount(gMessage.getInt("chargeCount"));
			} else {
				gameCharge.setChargeMount(0);
			}
			manger.charge(mContext, gameCharge);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the SDK bind-phone page and passes the success or failure result text to the bridge.
	 */
	public static void showBindPhoneView(){
		KKKGameSdk.getInstance().openBindPhonePage(mContext, new KKKCallback() {
			
			@Override
			public void onSuccess(String result) {
				//绑定手机成功
				SDKBridge.callbackBindPhoneResultData(result);
			}
			
			@Override
			public void onFailure(String result, int code) {
				//绑定手机失败
				SDKBridge.callbackBindPhoneResultDataFailure(result);
			}
		});
	}
	
	/**
	 * Calls mCallback without a null check, so it relies on doLogin or doReLogin having set it.
	 */
	private void onExitGame() {
		mCallback.onExitGameCallback();
	}

	private void onPayCallback(){
		mCallback.onPayCallback();
	}
	
	/**
	 * Builds the JSON passed to the game with fixed platform keys, the account name as id, and the
	 * SDK's result as token and order path. Nothing is sent when the token is null or no callback
	 * is set.
	 */
	private void onLoginCallback(String accountName,String token){
		try {
			JSONObject json = new JSONObject();
			json.put("platformId", "3k");
			json.put("platformUrl", "/3kArdNew/login");
			json.put("id", accountName);
			if(token != null){
				json.put("token", token);
				json.put("orderUrl", "/3kArdNew/createOrder");
				String loginJosn = json.toString();
				Log.e("55", "onLoginCallback");
				if (mCallback != null) {
					mCallback.onLoginCallback(loginJosn);				
				}			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void onLogoutCallback(){		
		mCallback.onLogoutCallback();
	}
	
    /**
     * Builds the same JSON as the login path without orderUrl, using the numeric result code as
     * id; from reloginOnFinish that id is 4.
     */
    private void onChangeAccountCallback(int resultCode,String token) {
		try {
			JSONObject json = new JSONObject();
			json.put("platformId", "3k");
			json.put("platformUrl", "/3kArdNew/login");
			json.put("id", resultCode);
			if(token != null){
				json.put("token", token);
				String loginJosn = json.toString();
				Log.e("55", "onChangeAccountCallback");
				if (mCallback != null) {
					mCallback.onChangeAccountCallback(loginJosn);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Sets the display and currency options and posts the before and ok events. It then
	 * initialises the SDK with the callback that handles every later result; the ok event and log
	 * come before the SDK's own result reaches initOnFinish.
	 */
	public void init(){
		KKKGameInitInfo gameInit = new KKKGameInitInfo();
		gameInit.setLandScape(false);//是否横屏游戏
		gameInit.setLocation(4);//界面位置
		gameInit.setXYLocation(0, 0.2f);
		
		gameInit.setRate(10); //游戏币比例
		gameInit.setProductName("金币"); //计费单位名称
		gameInit.setDebug(false);//是否debug模式
		
		KKKGameSdk.getInstance().onEvent(mContext, CommonEvent.SDK_EVENT_GAME_INIT_BEFORE, null);
			
		KKKGameSdk.getInstance().onEvent(mContext, CommonEvent.SDK_EVENT_GAME_INIT_OK, null);
		Log.e("Tag", "3k SDK初始化成功");
		manger = KKKGameSdk.getInstance();
		manger.init(mContext, gameInit, new KKKGameCallBack() {

			@Override
			public void reloginOnFinish(int resultCode, String result) {

				// Relogin results 0 and 3 both end the session as a logout, and 4 passes the
				// result text on as the new token; other codes change nothing.
				if (resultCode == 0) {
					mGoLogin = false;
					onLogoutCallback();
				}
				if (resultCode == 3) {
					mGoLogin = false;
					onLogoutCallback();
				}

				if(resultCode == 4)
				{
					mGoLogin = false;
					onChangeAccountCallback(resultCode,result);
				}
			}

			@Override
			public void logoutOnFinish(int resultCode, String result) {
				// Every logout result is forwarded, whatever its code.
				onLogoutCallback();
			}

			@Override
			public void loginOnFinish(int resultCode, String result) {
				// -1 ends the session. 0 and 1 forward the result as the token under account "kkk"
				// and mark the user logged in, so onResume runs its checks. Other codes are
				// ignored.
				switch (resultCode) {
				case -1:
					mGoLogin = false;
					onLogoutCallback();
					break;
				case 0:
				case 1:
					onLoginCallback("kkk", result);
					mGoLogin = true;
					break;
				}
			}

			@Override
			public void initOnFinish(int resultCode, String result) {
				Log.e("initOnFinish:", resultCode+"");
				// Codes 0 and 1 both count as success, and 1 also sets isLogin; any other code
				// marks failure. The bridge then receives the resulting 1 or 2.
				if (resultCode == 0) {
					mInitSuccess = 1;
				}else if (resultCode == 1) {
					mInitSuccess = 1;
					isLogin = true;
				}else{
					mInitSuccess = 2;
				}				
				SDKBridge.onInitSDKStateCallBack(mInitSuccess);
			}

			@Override
			public void extendFunctionOnFinish(String functionName, String result) {			
				// For "realName" it reads userAge from the result JSON; a JSON error leaves it at
				// 0 and nothing more happens. A positive age runs checkRealName, which asks the
				// SDK again and forwards that age.
				if(functionName.equals("realName"))
				{
					int userAge = 0;
					try {
						userAge = Integer.parseInt(new JSONObject(result).getString("userAge"));
				
					} catch (JSONException e) {
						e.printStackTrace();
				
					}
					
					if(userAge > 0)
					{
						//已实名认证
						checkRealName();
					}
					
				}					
			}

			@Override
			public void exitViewOnFinish(int resultCode, String result) {
				//sdk退出界面
				if (resultCode == 0) {
					onExitGame();
				}
			}

			@Override
			public void chargeOnFinish(int resultCode, String result) {
				//支付回调
				if(resultCode == 0 ){
					onPayCallback();
				}
			}

		});		
	}

	boolean isLogin = false;
	boolean isShowing = false;

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		KKKGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onAppAttachBaseContext(SDKApplication kkkApplication, Context context) {
		KKKGameSdk.getInstance().attachBaseContext(kkkApplication, context);
	}

	public void onAppConfigurationChanged(SDKApplication kkkApplication, Configuration newConfig) {
	}

	public void onAppCreate(Application kkkApplication) {
		KKKGameSdk.getInstance().initApplication(kkkApplication);
	}

	public void onAppTerminate(Application kkkApplication) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		KKKGameSdk.getInstance().onConfigurationChanged(newConfig);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Replaces the stored activity before init, so the SDK starts with the live activity.
		mContext = activity;
		init();
	}

	public void onDestroy(Activity activity) {
		KKKGameSdk.getInstance().onDestroy(activity);
	}

	public void onDoRelease() {
		KKKGameSdk.getInstance().onDestroy(mContext);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		KKKGameSdk.getInstance().onNewIntent(intent);
	}

	public void onPause(Activity activity) {
		// Passes the stored activity to the SDK, not the argument.
		KKKGameSdk.getInstance().onPause(mContext);
	}

	public void onRestart(Activity activity) {
		KKKGameSdk.getInstance().onRestart(activity);
	}

	public void onResume(Activity activity) {
		KKKGameSdk.getInstance().onResume(mContext);
		// After a successful login, each resume re-checks phone binding and real-name state and
		// reports both through the bridge.
		if (mGoLogin) {
			//检查绑定手机的状态
			checkBindPhone();
			//检查实名认证的状态
			checkRealName();
		}
	}

	public void onStart(Activity activity) {
		KKKGameSdk.getInstance().onStart(activity);
	}

	public void onStop(Activity activity) {
		KKKGameSdk.getInstance().onStop(activity);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		KKKGameSdk.getInstance().onWindowFocusChanged();
	}

	public void release() {
	}
	
	/**
	 * Returns the versionName text, or null when the package lookup fails.
	 */
	public String getAPKVersionCode(){
		String appVerionName = null;
		PackageManager mPM = mContext.getPackageManager();
		try {
			PackageInfo mPI = mPM.getPackageInfo(mContext.getPackageName(), 0);
			appVerionName = mPI.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return appVerionName;
	}
	
}
