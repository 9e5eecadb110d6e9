/*
 * Stand-in for the Douyin (ByteDance) game SDK, which no registry serves. Nothing works before
 * init. Login and account switch sign in this device's local account (its open id kept in the
 * app's preferences; a switch hands out a new token). Pay answers UNPAID (code -1, cancelled)
 * unless a test has called setPaid(true); paying without a signed-in account answers -2.
 * Answers arrive on the main looper, as from the SDK's own screens.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.login.sdk.StatusCallback;
import com.ss.union.sdk.pay.PayRequestData;
import com.ss.union.sdk.pay.SSPayCallback;

import java.util.UUID;

public class SsGameApi {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCELLED = -1;
    public static final int PAY_NOT_LOGGED_IN = -2;

    private static SdkParamsConfig config = null;
    private static String openId = null;
    private static boolean paid = false;

    public static void init(Application application, SdkParamsConfig paramsConfig) {
        config = paramsConfig;
    }

    /** For tests only: whether pay answers paid (default: unpaid). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void tryLogin(Activity activity, int loginType, StatusCallback<String> callback) {
        signIn(activity, callback);
    }

    public static void tryChangeAccount(Activity activity, StatusCallback<String> callback) {
        openId = null;
        signIn(activity, callback);
    }

    public static void tryPay(Activity activity, final PayRequestData data, final SSPayCallback callback) {
        final boolean signedIn = config != null && openId != null;
        final boolean isPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    callback.onPayResult(PAY_NOT_LOGGED_IN, "not logged in");
                } else if (isPaid) {
                    callback.onPayResult(PAY_SUCCESS, "paid " + data.getOrderId());
                } else {
                    callback.onPayResult(PAY_CANCELLED, "cancelled, not paid " + data.getOrderId());
                }
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void signIn(Activity activity, final StatusCallback<String> callback) {
        if (config == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onException(new IllegalStateException("SsGameApi.init has not run"));
                }
            });
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("douyin_local_account", Context.MODE_PRIVATE);
        String id = sp.getString("open_id", null);
        if (id == null) {
            id = "dy" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("open_id", id).commit();
        }
        openId = id;
        final String signedIn = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(UUID.randomUUID().toString(), signedIn.hashCode() & 0x7fffffffL, signedIn, 0);
            }
        });
    }
}
