/*
 * Adapts the Downjoy SDK to the shared channel interface and to order creation. init fetches the
 * Downjoy singleton into sdk, places its floating icon and registers a logout listener. login,
 * charge, the exit dialog and role reports call sdk and map its result codes onto ImplCallback.
 * Before a payment, getOrderId asks the game's order service through ImplCallback and keeps the
 * returned cpSign and ext in fields, which charge sends to the payment dialog, so getOrderId must
 * complete before charge. login, charge and showExitView check sdk for null first.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.Utils;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DangleSdkChannel implements CommonInterface, IOrder {
	private Activity activity;
	private String umid;
	/**
	 * The Dangle app id is read from meta-data by init and added to the login ext.
	 */
	String appId;
	private ImplCallback callback;
	/**
	 * cpSign and ext are filled from the order response in getOrderId and passed to
	 * openPaymentDialog by charge.
	 */
	String cpSign;
	String ext;
	
	Downjoy sdk;
	
	
	
	/**
	 * init registers this listener on the SDK. A successful logout reports reloginOnFinish(0,
	 * ...), while a logout error is ignored.
	 */
	private LogoutListener logoutListener = new LogoutListener() {
		
		@Override
		public void onLogoutSuccess() {
			Log.i("123", "切换账号");
			DangleSdkChannel.this.callback.reloginOnFinish(0, "切换账号");
		}
		@Override
		public void onLogoutError(String msg) {
			
		}
	};

	@Override
	public void init(Activity activity, KKKGameInitInfo params,
			ImplCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.appId = MetaDataUtil.getDangLeAppId(activity);
		sdk = Downjoy.getInstance();
		// When no singleton is available, init reports -1 and skips the icon and logout setup.
		if (sdk == null) {
			Logger.e("当乐初始化失败，检查是否有继承com.downjoy.DownjoyApplication");
			callback.initOnFinish(-1, "当乐初始化失败，检查是否有继承com.downjoy.DownjoyApplication");
		} else {
			Logger.d("当乐初始化成功");
			callback.initOnFinish(0, "初始化成功");
			// Locations 1 to 5 pass through unchanged; any other value, such as 0 or 7, falls back
			// to 0.
			int location=0;
			switch (params.getLocation()) {
			case 1:
				location = 1;
				break;
			case 2:
				location = 2;
				break;
			case 3:
				location = 3;
				break;
			case 4:
				location = 4;
				break;
			case 5:
				location = 5;
				break;
			}
			//设置初始化的悬浮按钮位置
			sdk.setInitLocation(location);
			//登陆后自动显示悬浮按钮
			Downjoy.getInstance().showDownjoyIconAfterLogined(true);
			//设置登出监听
			sdk.setLogoutListener(logoutListener);
		}
	}

	@Override
	public void login(Activity activity, SdkLoginInfo params) {
		this.activity = activity;
		// With no SDK instance, login returns without any callback, so the game gets neither
		// success nor failure.
		if (sdk != null) {
			sdk.openLoginDialog(activity, new CallbackListener<LoginInfo>() {
				
				@Override
				public void callback(int code, LoginInfo loginInfo) {
					handleResult(code, loginInfo);
				}

				public void handleResult(int code, LoginInfo loginInfo) {
					// A null loginInfo produces no callback, whatever the code.
					if (loginInfo != null) {
						switch (code) {
						case 2000:// 登陆成功
							String umid = loginInfo.getUmid();// 用户ID
							String name = loginInfo.getUserName();// 用户名称
							String token = loginInfo.getToken();// token标志
							// The umid is kept in the field as well as sent in the success
							// callback.
							DangleSdkChannel.this.umid = umid;
							JSONObject extra = new JSONObject();
							try {
								extra.put("appid", appId);
								extra.put("token", token);
								extra.put("umid", umid);
								// The umid serves as the user id; ext carries the app id, the
								// token and the umid.
								DangleSdkChannel.this.callback.onLoginSuccess(umid, name, extra, null, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;
						default:// 登陆失败
							// Any code other than 2000 is reported as failure -1.
							DangleSdkChannel.this.callback.onLoginFail(-1);
							break;

						}
					}

				}
			});

		}

	}

	@Override
	public void charge(Activity activity, KKKGameChargeInfo params) {
		if (sdk == null) {
			Logger.e("发起当乐充值：downjoy is null");
			return;
		}
		String subject = params.getProductName();
		String dec = Utils.getDes(params);
		String orderId = params.getOrderId();
		
		String serverId = params.getServerId();
		String serverName = params.getServerName();
		String roleId = params.getRoleId();
		String roleName = params.getRoleName();
		// The amount is divided by 100, so 600 becomes 6. The cpSign and ext sent here are those
		// from the latest getOrderId, and they are null if it has not filled them.
		sdk.openPaymentDialog(activity, params.getAmount()/100, "1", subject, dec, orderId,ext, serverId, serverName, roleId, roleName,cpSign, new CallbackListener<String>() {
			
			@Override
			public void callback(int arg0, String arg1) {
				handleResult(arg0, arg1);
				
			}

			public void handleResult(int arg0, String arg1) {
				// 2000 reports 0, 2001 and 2002 both report -2, and any other code produces no
				// callback.
				if(arg0==2000){
					DangleSdkChannel.this.callback.onPayFinish(0);
				}else if(arg0==2001){
					DangleSdkChannel.this.callback.onPayFinish(-2);
				}else if(arg0==2002){
					DangleSdkChannel.this.callback.onPayFinish(-2);
				}
				
			}
		});

	}

	@Override
	public boolean hasExitView() {

		return true;
	}

	@Override
	public boolean showExitView(Activity activity) {
		this.activity = activity;
		if (sdk == null) {
			return false;
		} else{

			sdk.openExitDialog(this.activity, new CallbackListener<String>() {
				
				@Override
				public void callback(int code, String data) {
					handleResult(code, data);
				}

				public void handleResult(int code, String data) {
					// 2000 reports exit (0) and 2002 reports continue (-1); other codes report
					// nothing.
					if (2000 == code) {
						DangleSdkChannel.this.callback.exitViewOnFinish(0, "游戏退出");
					} else if (2002 == code) {
						DangleSdkChannel.this.callback.exitViewOnFinish(-1, "继续游戏");
					}
					
				}
			});
		}
		// Returns true once the dialog is requested; the player's choice arrives later through
		// exitViewOnFinish.
		return true;
	}

	@Override
	public String getChannelName() {

		return "dangle";
	}

	@Override
	public String getChannelVersion() {

		return "4.6.1";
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
	public boolean showPersonView(Activity activity) {
		this.activity = activity;
		return false;
	}

	@Override
	public void controlFlow(Activity activity, boolean isEdge) {
		this.activity = activity;
		if (Downjoy.getInstance() != null) {
			// When isEdge is true the SDK resumes with this Activity, and when it is false the SDK
			// pauses. Nothing happens when there is no instance.
			if(isEdge){
				Downjoy.getInstance().resume(activity);
			}else{
				Downjoy.getInstance().pause();
			}
		}

	}

	@Override
	public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
		this.activity = activity;
		// The report type is 3 for level update, 2 for create and 1 for login.
		this.reportRole(activity, data,3);
	}

	@Override
	public void roleCreate(Activity activity, KKKGameRoleData data) {
		this.activity = activity;
		this.reportRole(activity, data,2);
	}

	@Override
	public void roleLogin(Activity activity, KKKGameRoleData data) {
		this.reportRole(activity, data,1);
	}

	@Override
	public void reLogin(Activity activity, SdkLoginInfo params) {
		this.activity = activity;
		// Re-login reuses login with the same params and the same callback handling.
		login(this.activity, params);
	}

	@Override
	public void onDestroy(Activity activity) {
		this.activity = activity;
		if (Downjoy.getInstance() != null) {
			Downjoy.getInstance().destroy();
		}

	}

	private void reportRole(Activity activity, KKKGameRoleData data, int type) {
		String serverId = data.getServerId();
		String serverName = data.getServerName();
		String roleId = data.getRoleId();
		String roleName = data.getRoleName();
		long roleCreateTime = 0;
		long roleLevelChangedTime = 0;
		try {
			// A null or non-numeric creation time leaves it at 0.
			roleCreateTime = Long.parseLong(data.getRoleCTime()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An empty level-change time is replaced by the current time in seconds, so 5,000 ms
			// gives 5; a non-numeric value leaves 0.
			if(TextUtils.isEmpty(data.getRoleLevelMTime())){
				roleLevelChangedTime = System.currentTimeMillis() / 1000;
			}else{
				roleLevelChangedTime = Long.parseLong(data.getRoleLevelMTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String roleLevel = data.getRoleLevel();
		Logger.d("上报roleId："+roleId);
		// sdk must already have been set by a successful init, because it is used here without a
		// check.
		this.sdk.submitGameRoleData(serverId, serverName, roleId, roleName, roleCreateTime, roleLevelChangedTime, roleLevel, type,  new ResultListener() {

			@Override
			public void onResult(Object result) {
				Logger.d("上报结束："+result.toString());
				
			}
		});
	}

	@Override
	public void getOrderId(Activity payActivity,
			final KKKGameChargeInfo chargeInfo, final IRequestCallback requestCallback) {
		// Both fields are cleared first so values from an earlier order never reach the next
		// payment.
		cpSign = null;
		ext = null;
		JSONObject channelData;
		try {
			channelData = new JSONObject();
			// The order request carries channel data with an empty ext.
			channelData.put("ext", "");
			this.callback.getOrderId(channelData, chargeInfo, new IRequestCallback() {

				@Override
				public void onResponse(ResultInfo result) {
					// When the response has data, the order is marked valid if ext_channel_resp is
					// present, and cpSign and ext are copied from it when they exist; otherwise
					// the order is marked invalid. A null or empty response clears the order id
					// and marks the order invalid.
					if (result != null && !TextUtils.isEmpty(result.data)) {
						try {

							JSONObject json = new JSONObject(result.data);
							if (json.has("ext_channel_resp")) {
								chargeInfo.setState(true);
								JSONObject channelResp = json.getJSONObject("ext_channel_resp");
								if (channelResp.has("cpSign")) {
									cpSign = channelResp.getString("cpSign");
								}
								if (channelResp.has("ext")) {
									ext = channelResp.getString("ext");
								}

							} else {
								chargeInfo.setState(false);
							}
						} catch (JSONException e) {
							// A JSON error leaves the state as it was, and the result is still
							// forwarded below.
							e.printStackTrace();
						}
					} else {
						chargeInfo.setOrderId("");
						chargeInfo.setState(false);
					}
					if (result != null) {
						chargeInfo.setMsg(result.msg);
					}
					// The caller's callback is always reached, and it receives the result as it
					// arrived, null included.
					requestCallback.onResponse(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getUserId() {
		return CommonBackLoginInfo.getInstance().userId;
	}

}
