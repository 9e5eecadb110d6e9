/*
 * Holds at most one loaded reward video. loadVideo fills rewardVideoAd; playCommonVideoAd takes it
 * out under the lock and shows it; the listener then answers the game once and starts the next
 * load. The loading flag and the held ad together stop a new load while one is running or a video
 * is waiting. initSdk passes the app id to TTAdSdk, and initVideo creates the loader from the
 * SDK's ad manager.
 */
package cn.draritro.gamesdk.fuse.media.plugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.gamesdk.base.inter.KKKAdCallback;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 头条(穿山甲)激励视频: on when the manifest gives both 3KWAN_TouTiao_AdAppId and
 * 3KWAN_TouTiao_AdCodeId. One video is loaded ahead; playing it answers the game's KKKAdCallback
 * (onSuccess once watched to the reward, onFailure otherwise) and loads the next.
 */
public class TouTiaoAdVideoPlugin {

    public static final String AD_APP_ID = "3KWAN_TouTiao_AdAppId";
    public static final String AD_CODE_ID = "3KWAN_TouTiao_AdCodeId";

    private static final String TAG = "TouTiaoAdVideoPlugin";

    private final String appId;
    private final String codeId;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * True from a load request until its onError or onRewardVideoAdLoad callback arrives.
     */
    private boolean loading;

    public TouTiaoAdVideoPlugin(Context context) {
        appId = MetaDataUtil.getString(context, AD_APP_ID);
        codeId = MetaDataUtil.getString(context, AD_CODE_ID);
    }

    public static boolean isEnable(Context context) {
        return !TextUtils.isEmpty(MetaDataUtil.getString(context, AD_APP_ID))
                && !TextUtils.isEmpty(MetaDataUtil.getString(context, AD_CODE_ID));
    }

    public void initSdk(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
    }

    /**
     * Loads a video ahead of the game's first play.
     */
    public void initVideo(Context context) {
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        loadVideo();
    }

    private synchronized void loadVideo() {
        // Returns without loading when there is no loader yet, a load is running, or a video is
        // already waiting, so at most one request runs at a time.
        if (adNative == null || loading || rewardVideoAd != null) {
            return;
        }
        loading = true;
        adNative.loadRewardVideoAd(new AdSlot.Builder().setCodeId(codeId).build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "激励视频加载失败 " + code + " " + message);
                // A failed load is not retried here; the next play, or the next answered play,
                // asks again.
                loading = false;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "激励视频加载完成");
                loading = false;
                rewardVideoAd = ad;
            }
        });
    }

    public void playCommonVideoAd(Activity activity, final KKKAdCallback callback) {
        TTRewardVideoAd ad;
        synchronized (this) {
            ad = rewardVideoAd;
            // Taking the ad out under the lock means two quick plays cannot show the same video;
            // the second play finds null.
            rewardVideoAd = null;
        }
        if (ad == null) {
            // The game is answered with code -1 at once and a load starts for its next try; a play
            // before initVideo creates the loader itself.
            callback.onFailure("广告未加载完成，请稍后再试", -1);
            if (adNative == null) {
                initVideo(activity);
            } else {
                loadVideo();
            }
            return;
        }
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            // Per play, rewarded records the latest reward check and answered limits the game to a
            // single callback.
            private boolean rewarded;
            private boolean answered;

            @Override
            public void onAdShow() {
                Log.d(TAG, "激励视频展示");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                rewarded = rewardVerify;
            }

            @Override
            public void onAdClose() {
                // Closing after a verified reward gives onSuccess; closing without one gives
                // onFailure with code -2.
                answer(rewarded ? 0 : -2, rewarded ? "激励视频观看完成" : "激励视频未观看完成");
            }

            @Override
            public void onVideoError() {
                // A playback error gives -3, and a close after it is ignored by answer.
                answer(-3, "激励视频播放失败");
            }

            private void answer(int code, String msg) {
                if (answered) {
                    return;
                }
                answered = true;
                if (code == 0) {
                    callback.onSuccess(msg);
                } else {
                    callback.onFailure(msg, code);
                }
                // Every answered play starts loading the next video, because this one was already
                // taken out.
                loadVideo();
            }
        });
        ad.showRewardVideoAd(activity);
    }
}
