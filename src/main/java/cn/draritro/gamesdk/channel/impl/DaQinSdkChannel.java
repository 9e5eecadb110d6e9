/*
 * Adapts the DaQin game SDK to the shared channel interface. init configures the SDK with an app
 * id and key from manifest meta-data and registers an init listener and a logout listener. login,
 * charge, the exit dialog and role reports each go to the SDK's default instance, and their
 * numeric result codes are turned into ImplCallback calls. The ImplCallback, currency name and
 * exchange rate are saved by init and read by later calls, so init must run first. Many calls also
 * store the latest Activity, which the login callback and role reporting read back.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.content.Intent;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.Utils;

import com.daqin.game.sdk.DaQinSDKCallBackListener;
import com.daqin.game.sdk.DaQinSDKCallbackListenerNullException;
import com.daqin.game.sdk.DaQinSdkManager;
import com.daqin.game.sdk.DaQinSdkSetting;
import com.daqin.game.sdk.data.bean.DaQinGameRoleInfo;
import com.daqin.game.sdk.platform.DaQinPayData;

import org.json.JSONException;
import org.json.JSONObject;

public class DaQinSdkChannel implements CommonInterface, IActivityCycle {
	/**
	 * Set by init and read by the init, logout, login, pay and exit listeners to report results to
	 * the game.
	 */
	protected ImplCallback callback;

	private Activity activity;
	/**
	 * Currency name and exchange rate come from the init info and are copied into every pay
	 * request by charge.
	 */
	private String currencyName;
	private int exchangeRate;

	@Override
	public void init(Activity activity, KKKGameInitInfo params,
			ImplCallback callback) {
		this.activity = activity;
		this.callback = callback;
		currencyName = params.getProductName();
		exchangeRate = params.getRate();

		DaQinSdkSetting daQinSdkSetting = new DaQinSdkSetting();
		// The app id and key are read from the Activity's manifest meta-data through MetaDataUtil.
		daQinSdkSetting.setAppid(MetaDataUtil.getAppIdSting(activity));
		daQinSdkSetting.setAppkey(MetaDataUtil.getAppkey(activity));

		try {
			DaQinSdkManager.defaultSDK().initSDK(activity, daQinSdkSetting,
					new DaQinSDKCallBackListener() {
						@Override
						public void callBack(int code, String serverData) {
							// Only code 101 reports success (0); any other code reports -1 with a
							// failure message.
							switch (code) {
							case 101:
								DaQinSdkChannel.this.callback.initOnFinish(
										0, "初始化成功");
								break;
							default:
								DaQinSdkChannel.this.callback.initOnFinish(
										-1, "初始化失败");
								break;
							}
						}
					});

			// This is registered inside the same try as initSDK, so if initSDK throws the
			// listener-null exception, no logout listener is set.
			DaQinSdkManager.defaultSDK().setOnLogoutListener(
					new DaQinSDKCallBackListener() {
						@Override
						public void callBack(int code, String serverData) {
							Logger.d("OnLogout callBack code:" + code);
							// Codes 215 and 216 both trigger reloginOnFinish(0, ...) with the same
							// message, so the game handles a logout and an account switch alike;
							// other codes are only logged.
							if (code == 215) {
								//注销
								Logger.d("注销");
								DaQinSdkChannel.this.callback.reloginOnFinish(0, "注销");
							} else if (code == 216) {
								//切换账号
								Logger.d("切换账号");
								DaQinSdkChannel.this.callback.reloginOnFinish(0, "注销");
							}

						}
					});
		} catch (DaQinSDKCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reLogin(Activity activity, SdkLoginInfo params) {
		this.activity = activity;
		// Passing null is harmless because login never reads its params argument, so a re-login is
		// simply a fresh login.
		this.login(activity, null);
	}
	@Override
	public void login(Activity activity, SdkLoginInfo params) {
		this.activity = activity;

		try {
			DaQinSdkManager.defaultSDK().login(activity, new DaQinSDKCallBackListener() {

				@Override
				public void callBack(int code, String serverData) {
					Logger.d("大秦登录回调 code :"+code);
					// Code 210 is success. Other codes, a cancel or a failure, report -1. A JSON
					// error on 210 reports neither success nor failure.
					switch (code) {
						case 210:
							try {
								String token = new JSONObject(serverData).getString("token");
								JSONObject ext = new JSONObject();
								ext.put("token", token);
								ext.put("channel", getChannelName());
								// The game id is read from the meta-data of the Activity stored by
								// the most recent call that set it.
								ext.put("game_id", MetaDataUtil.getGameId(DaQinSdkChannel.this.activity));
								// The user id and name are empty strings; only ext carries the
								// token, the channel name and the game id.
								DaQinSdkChannel.this.callback.onLoginSuccess("",
										"", ext, null, null);
								// The floating button is shown only after a successful login has
								// been reported.
								DaQinSdkManager.defaultSDK().showFloatingButton(DaQinSdkChannel.this.activity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						default:
							DaQinSdkChannel.this.callback.onLoginFail(-1);
							break;
					}

				}
			});
		} catch (DaQinSDKCallbackListenerNullException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void charge(Activity activity, KKKGameChargeInfo params) {
		this.activity = activity;
		DaQinPayData payData = new DaQinPayData();
		// The amount is divided by 100 before it goes to the SDK, so 600 becomes 6.
		payData.setMoney(params.getAmount() / 100);
		payData.setProductName(params.getProductName());
		payData.setProductDec(Utils.getDes(params));
		payData.setProductId(params.getProductId());
		// Every order is sent as one unit of the product.
		payData.setProductCount(1);
		payData.setCurrencyName(currencyName);
		payData.setExchangeRate(exchangeRate);
		payData.setExtInfo(params.getCallBackInfo());
		payData.setServerId(params.getServerId());
		payData.setServerName(params.getServerName());
		payData.setRoleId(params.getRoleId());
		payData.setRoleName(params.getRoleName());
		payData.setRoleLevel(params.getRoleLevel());
		try {
			// A null or non-numeric balance string lands in the catch, and the balance is then
			// sent as 0.
			payData.setBalance(Float.parseFloat(params.getLastMoney()));
		} catch (Exception e) {
			e.printStackTrace();
			payData.setBalance(0);
		}
		payData.setRoleVip(params.getVipLevel());
		payData.setPartyName(params.getSociaty());
		try {
			DaQinSdkManager.defaultSDK().pay(this.activity, payData, new DaQinSDKCallBackListener() {
				
				@Override
				public void callBack(int code, String arg1) {
					// Code 223 reports onPayFinish(0); every other code reports 1.
					switch (code) {
					case 223:
						DaQinSdkChannel.this.callback
							.onPayFinish(0);
						break;
					default:
						DaQinSdkChannel.this.callback
							.onPayFinish(1);
						break;
					}
				}
			});
		} catch (DaQinSDKCallbackListenerNullException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean hasExitView() {
		// The channel supplies its own exit dialog, which showExitView opens.
		return true;
	}

	@Override
	public boolean showExitView(Activity activity) {
		this.activity = activity;

		DaQinSdkManager.defaultSDK().exitGame(activity, 0, null, new DaQinSDKCallBackListener() {
			
			@Override
			public void callBack(int code, String serverData) {
				// Codes 241 and 243 both report exit (0), 242 reports continue (-1), and any other
				// code produces no callback.
				switch (code) {
				case 241:
					DaQinSdkChannel.this.callback
					.exitViewOnFinish(0, "退出");
					break;
				case 242:
					DaQinSdkChannel.this.callback
					.exitViewOnFinish(-1, "继续游戏");
					break;
				case 243:
					DaQinSdkChannel.this.callback
					.exitViewOnFinish(0, "退出");
					break;
				default:
					break;
				}
			}
		});
		// Returns false right after the dialog is requested; the player's choice arrives later
		// through exitViewOnFinish.
		return false;
	}

	@Override
	public String getChannelName() {
		return "daqin";
	}

	@Override
	public String getChannelVersion() {
		return "4.0.9";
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
	}

	@Override
	public void roleLogin(Activity activity, KKKGameRoleData data) {
		// The three role events share reportRole and differ only by the upload type: 1 for login,
		// 2 for create and 3 for level update.
		this.reportRole(activity, data,1);
	}

	@Override
	public void roleCreate(Activity activity, KKKGameRoleData data) {
		this.reportRole(activity, data,2);
	}

	@Override
	public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
		this.reportRole(activity, data,3);
	}

	/**
	 * Copies the game's role data into a DaQin role record and submits it. The SDK receives the
	 * Activity stored by an earlier call, not the activity argument.
	 */
	private void reportRole(Activity activity, KKKGameRoleData data, int tag) {
		try {
			DaQinGameRoleInfo info = new DaQinGameRoleInfo();
			info.setServerId(data.getServerId());
			info.setServerName(data.getServerName());
			info.setRoleId(data.getRoleId());
			info.setRoleName(data.getRoleName());
			info.setRoleLevel(data.getRoleLevel());
			// Each parse has its own try, so a creation time that fails to parse leaves only that
			// field unset.
			try {
				// A null or non-numeric creation time or balance is caught, so only that field
				// stays unset and the report is still sent.
				info.setRoleCTime(Long.parseLong(data.getRoleCTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				info.setBalance(Float.parseFloat(data.getUserMoney()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			info.setRoleVip(data.getVipLevel());
			info.setReincarnation("0");
			info.setFightingCapacity(data.getPower());
			info.setPartyName(data.getPartyName());
			info.setUploadType(tag);

			// The report listener takes no action for any code, so role report results never reach
			// the game.
			DaQinSdkManager.defaultSDK().reportGameRole(this.activity, info, new DaQinSDKCallBackListener() {
				
				@Override
				public void callBack(int code, String serverData) {
					switch (code) {
					default:
						break;
					}
					
				}
			});
		} catch (DaQinSDKCallbackListenerNullException e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onStart(Activity activity) {
		// Lifecycle events go unchanged to the SDK's default instance; of these, only onDestroy
		// also stores the Activity.
		DaQinSdkManager.defaultSDK().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		DaQinSdkManager.defaultSDK().onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		DaQinSdkManager.defaultSDK().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		DaQinSdkManager.defaultSDK().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		DaQinSdkManager.defaultSDK().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		this.activity = activity;
		DaQinSdkManager.defaultSDK().onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		DaQinSdkManager.defaultSDK().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		DaQinSdkManager.defaultSDK().onNewIntent(activity, intent);
	}

	@Override
	public String getUserId() {
		// The user id is read from the shared login info singleton, not from this channel's own
		// state.
		return CommonBackLoginInfo.getInstance().userId;
	}
}
