/*
 * Holds fixed configuration strings for the channel SDK: a server base address, request paths for
 * login verification and order creation, a payment notify address, and the channel, game and CP
 * identifiers.
 */
package com.fenlaria.quicksdk;

public class Constant {

	public static final String SERVER_DOMAIN = "https://203.0.113.10:10060";            // 服务器地址
		
	public static final String LOGIN_URL = "/action/uc/login";								// 验证登录
	public static final String ORDER_URL = "/action/wamai/createOrder";						// 支付下单
	public static final String NOTIFY_URL = "{{___NOTIFY_URL___}}";    // 支付回调
	
	public static final String CHANNEL_NAME = "uc";											// 渠道号
	public static final String GAME_ID = "{{___GAME_ID___}}";												// 游戏id （可通过渠道后台查询）
	public static final String CP_ID = "{{___CP_ID___}}";												// cpid （可通过渠道后台查询）
	
}
