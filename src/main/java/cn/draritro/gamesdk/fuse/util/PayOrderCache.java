/*
 * Keeps a list of pending payment orders for each channel in shared preferences and reports each
 * one to the server. An order stays stored until the server confirms it. saveAndSendOrder stores
 * the order and the channel's notify URL, then sendOrder posts it through RequestApi.orderNotice.
 * A zero result code removes the stored entry by order_id, and a nonzero code queues a resend on
 * retryHandler after 30 seconds. resendHistoryOrders replays whatever is still stored for a
 * channel. Every path shares the static appContext, which one of the entry points must set before
 * sendOrder runs.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.fuse.http.RequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 充值记录保存到本地，为补单机制提供数据支持
 */ 
public class PayOrderCache { 
	
	//还没有补单的重发的次数
	private static int retryCount = 0;
	/**
	 * Used by sendOrder and its callback, and overwritten by each entry point, so sendOrder must
	 * not run before one of them has set it.
	 */
	private static Context appContext;
	
	/**
	 * Stores the order before sending it, so the order survives a failed or interrupted send; the
	 * OrderRecord sent shares the same params object that was stored.
	 */
	public static void saveAndSendOrder(Activity activity, String channel, String channelNotifyUrl, JSONObject orderParams) {
		appContext = activity.getApplicationContext();
		
		Logger.d(LogMode.PAY, "保存订单信息");
		PayOrderCache.saveOrder(activity, channel, channelNotifyUrl, orderParams);

		//发送订单信息到服务器
		Logger.d(LogMode.PAY, "发送订单信息");
		OrderRecord or = new OrderRecord();
		or.channel = channel;
		or.notifyUrl = channelNotifyUrl;
		or.params = orderParams;
		sendOrder(or);
	}
	
	/**
	 * A null result only logs, leaving the order stored for a later resendHistoryOrders. A nonzero
	 * code copies the record into a SENDORDER message delayed 30000 ms (30 s). Code 0 deletes the
	 * stored entry whose order_id matches.
	 */
	private static void sendOrder(final OrderRecord or) {
		RequestApi.orderNotice(appContext, or.channel, or.notifyUrl, or.params, new IRequestCallback() {
			@Override
			public void onResponse(ResultInfo result) {
				if (result == null) {
					Logger.e(LogMode.PAY, "请求支付回调失败");
					return;
				}
				if (result.code != 0) {
					OrderRecord or2 = new OrderRecord();
					or2.channel = or.channel;
					or2.notifyUrl = or.notifyUrl;
					or2.params = or.params;
					Logger.d(LogMode.PAY, "发送订单失败，重新发送...");
					Message msg = new Message();
					msg.what = PayOrderCache.SENDORDER;
					msg.obj = or2;
					retryHandler.sendMessageDelayed(msg, 30000);
				}
				else {
					//清除本地订单
					removeHistoryOrder(appContext, or.channel, or.params);
				}
			}
		});
	}
	
	/**
	 * 发送上回还没成功的订单数据
	 * 
	 * @param activity
	 * @param channel
	 * @param loginResultData
	 * @param config
	 */
	public static void resendHistoryOrders(Activity activity, String channel, JSONObject loginResultData, Config config) {
		appContext = activity.getApplicationContext();
		// Orders sit in the commonsdk preferences under the channel name as key, as an encoded
		// JSON array written by saveOrder.
		SharedPreferences perf = activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
		//补历史订单
		String orders = perf.getString(channel, "");
		if (!TextUtils.isEmpty(orders)) {
			JSONArray jsonArr;
			try {
				//读取数组
				jsonArr = new JSONArray(StringCodec.decode(orders));//得到json形式历史订单数组
				Logger.d("lenth"+jsonArr.length());
				// A JSONException on any element ends the whole loop, so the orders after it are
				// not resent on this pass.
				if (jsonArr.length() >= 1) {
					for (int i = 0; i < jsonArr.length(); i++) {
						resendHistoryOrder(activity, channel, loginResultData, jsonArr.getJSONObject(i), config);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 尝试发送历史订单
	 * @param context
	 * @param channel
	 * @param loginResultData
	 * @param jo
	 * @param config
	 */
	private static void resendHistoryOrder(Context context,
			String channel, JSONObject loginResultData, JSONObject jo,//jo历史订单
			Config config) {
		appContext = context.getApplicationContext();
		try {
			
			//取得通知cp地址
			String channelNotifyUrl = getNotifyUrl(context, channel);
			if (TextUtils.isEmpty(channelNotifyUrl)) {
				Logger.e(LogMode.PAY, "sendHistoryOrder channelNotifyUrl is null，暂停发送订单");
				return;
			}
			
			OrderRecord or = null;
			//尝试从本地历史订单拿出一个没成功的订单发送
			if (channel.equals("yaowanqq")
					|| channel.equals("chmsdk")
					|| channel.equals("qq3k")
					|| channel.equals("qqfish")
					|| channel.equals("qqjc"))
			{
				// For these five channels a stored order is resent only when its openid equals the
				// current login's. The order is then refreshed in place with the login's openkey,
				// pay_token, pf and pfkey and re-signed. A missing key throws JSONException, which
				// skips only this order.
				if (loginResultData.getString("openid").equals(jo.getString("openid"))) {
					//历史订单openid与当前登录openid一致，腾讯处理旧订单，刷新
					jo.put("openkey", loginResultData.getString("openkey"));
					jo.put("pay_token", loginResultData.getString("pay_token"));
					jo.put("pf", loginResultData.getString("pf"));
					jo.put("pfkey", loginResultData.getString("pfkey"));
					
					Logger.d(LogMode.PAY, "历史订单openid与当前登录openid一致，腾讯处理旧订单，刷新xx");
					RequestApi.putYSDKPaySign(jo);
					or = new OrderRecord();
					or.channel = channel;
					or.notifyUrl = channelNotifyUrl;
					or.params = jo;
					sendOrder(or);
				} else {
					Logger.d(LogMode.PAY, "腾讯历史订单openid与当前登录openid不一致，不更新订单参数，不发送历史订单");
				}
			} else {
				// Every other channel resends the stored params unchanged.
				Logger.d(LogMode.PAY, "渠道 " + channel + " 执行补单程序");
				or = new OrderRecord();
				or.channel = channel;
				or.notifyUrl = channelNotifyUrl;
				or.params = jo;
				sendOrder(or);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static final int SENDORDER = 119;
	/**
	 * retryCount is shared by all orders, and each handled resend adds one. Example: the message
	 * that finds retryCount at 9 sends and makes it 10, and every later message is logged and
	 * dropped, so ten resends happen in total.
	 */
	private static Handler retryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case SENDORDER: {
					if (retryCount >= 10) {
						Logger.d(LogMode.PAY, "重发数次>=10次，取消继续发补单信息。");
					} else {
						if (msg.obj != null) {
							//发送支付信息失败,发送次数加1
							retryCount++;
							OrderRecord obj = (OrderRecord) msg.obj;
							Logger.d(LogMode.PAY, "重新putYSDKSign...");
							//刷新YSDK支付签名
							RequestApi.putYSDKPaySign(obj.params);
							sendOrder(obj);
						}
					}
					break;
				}
					
			}

		}
	};

	
	/**
	 * Carries the channel, notify URL and params between sendOrder, the retry message and the
	 * response callback.
	 */
	static class OrderRecord {
		public String channel;
		public String notifyUrl;
		public JSONObject params;
	}
	/**
	 * Decodes the channel's array and drops entries whose order_id equals that of orderParams. It
	 * writes back the re-encoded list, or an empty string when none remain, so later reads see no
	 * orders.
	 */
	private static void removeHistoryOrder(Context context, String channel, JSONObject orderParams) {
		Logger.d("clearOrder");
		SharedPreferences perf = context.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		String orders = perf.getString(channel, "");
		if (TextUtils.isEmpty(orders)) {
		} else {
			JSONArray jsonArr;
			try {
				//读取历史订单数组
				jsonArr = new JSONArray(StringCodec.decode(orders));
				// A stored array that is empty is left untouched.
				if (jsonArr.length() >= 1) {
					//获取全部未完成订单
					List<JSONObject> orderList = new ArrayList<JSONObject>();
					for (int i = 0; i < jsonArr.length(); i++) {
						orderList.add(jsonArr.getJSONObject(i));
					}
					//将数组中当前订单清除
					for (int i = 0; i < orderList.size(); i++) {
						JSONObject jo = orderList.get(i);
						if (jo.getString("order_id").equals(orderParams.getString("order_id"))) {
							orderList.remove(i);
						}
					}
					//持久化
					if (orderList.size() < 1) {
						editor.putString(channel, "");
					} else {
						editor.putString(channel, StringCodec.encode(orderList.toString()));
					}
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Appends params to the channel's stored array, starting a new array when nothing is stored.
	 * The notify URL is saved first and overwritten on every call, so one URL is kept per channel.
	 */
	private static void saveOrder(Activity context, 
			String CHANNEL, String CHANNEL_NOTIFY_URL, JSONObject params) {
		saveNotifyUrl(context, CHANNEL, CHANNEL_NOTIFY_URL);
		
		SharedPreferences perf = context.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		String orders = perf.getString(CHANNEL, "");
		if (TextUtils.isEmpty(orders)) {
			JSONArray jsonArr = new JSONArray();
			jsonArr.put(params);
			editor.putString(CHANNEL, StringCodec.encode(jsonArr.toString()));
			editor.commit();
		} else {
			JSONArray jsonArr;
			try {
				// If the stored text fails to parse, the new order is not stored.
				jsonArr = new JSONArray(StringCodec.decode(orders));
				jsonArr.put(params);
				editor.putString(CHANNEL, StringCodec.encode(jsonArr.toString()));
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void saveNotifyUrl(Activity activity, String channel, String channelNotifyUrl) {
		// Each channel gets its own preferences file holding only the notify_url key.
		SharedPreferences perf = activity.getSharedPreferences("commonsdk_notify_url_" + channel, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		editor.putString("notify_url", channelNotifyUrl);
		editor.commit();
	}
	
	private static String getNotifyUrl(Context context, String channel) {
		SharedPreferences perf = context.getSharedPreferences("commonsdk_notify_url_" + channel, Context.MODE_PRIVATE);
		String string = perf.getString("notify_url", "");
		// Maps an empty value to null, so callers have a single case to test.
		return TextUtils.isEmpty(string) ? null : string;
	}
	
}
