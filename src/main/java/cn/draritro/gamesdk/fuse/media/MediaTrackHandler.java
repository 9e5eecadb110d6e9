/*
 * Contract for reporting user and payment events for media attribution and for resuming order
 * polling. MediaTrackImpl implements it and is reached through its getMediaTrackHandler.
 */
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.content.Context;

import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;

import java.util.Map;

/**
 * 媒体归因上报: what the SDK tells the media platform (activation, register, login, roles, orders and
 * payments, lifecycle), and the polling of the orders it cached.
 */
public interface MediaTrackHandler {

    /**
     * MediaTrackImpl only logs its plugin id here.
     */
    void onInit(Context context);

    /** 激活: once per install */
    void onActive(Context context);

    /** polls every cached order that is not paid yet */
    void executeOrderPolling(Context context, ImplCallback implCallback, CacheOrderInfo.CacheOrderCallback callback);

    /**
     * The only user event with no extra map; MediaTrackImpl sends it with an empty ext object.
     */
    void onRegister(Activity activity);

    void onUserLogin(Activity activity, Map<String, String> extra);

    /**
     * Logout, order and payment take a Context instead of an Activity.
     */
    void onUserLogout(Context context, Map<String, String> extra);

    void onRoleCreate(Activity activity, Map<String, String> extra);

    void onRoleLogin(Activity activity, Map<String, String> extra);

    void onRoleUpgrade(Activity activity, Map<String, String> extra);

    /** 下单 */
    void onOrder(Context context, Map<String, String> extra);

    /** 支付成功 */
    void onOrderSuccess(Context context, Map<String, String> extra);

    void onLifeRecycle(Activity activity, Map<String, String> extra);

    /** other events, extra "extend_event" naming which; callback gets the server's answer, may be null */
    void extendEvent(Activity activity, Map<String, Object> extra, IRequestCallback callback);
}
