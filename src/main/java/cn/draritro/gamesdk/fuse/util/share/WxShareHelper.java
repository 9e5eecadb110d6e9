/*
 * Keeps static WeChat share state: the IWXAPI made in register, a weak reference to the current
 * activity, and a loading dialog. share needs both register and setActivity first. It builds
 * either an image message or a web-page message with title, description and thumbnail, then sends
 * it with SendMessageToWX. showLoading and hideLoading manage one shared loading dialog around the
 * work.
 */
package cn.draritro.gamesdk.fuse.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.fuse.bean.share.ShareInfo;
import cn.draritro.gamesdk.fuse.util.LoadingDialogHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * 微信分享 (WeChat OpenSDK): the API registered with the wx app id from init, the share config last
 * fetched, and the share itself: a web page (the link from ShareUrlBuilder) or an image, to a chat
 * (shareType 0) or the moments (1).
 */
public class WxShareHelper {

    private static final int THUMB_SIZE = 120;

    /**
     * Stays null until register is called, and share returns false until then.
     */
    public static IWXAPI wxApi;

    public static ShareInfo shareInfo;

    /**
     * A weak reference, so the helper does not keep a finished activity alive; once it is
     * collected, share and showLoading do nothing.
     */
    private static WeakReference<Activity> activityRef;

    private static Dialog loadingDialog;

    /**
     * The API is made without WeChat's app signature check: a WeChat app installed under its package
     * name is enough.
     */
    public static void register(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId, false);
        wxApi.registerApp(appId);
        Logger.d("微信分享注册 appId = " + appId);
    }

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void showLoading() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is created on the UI thread, and one that is already showing is reused rather
        // than stacked.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = LoadingDialogHelper.show(activity, "加载中...");
                }
            }
        });
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // always makes a fresh one.
        loadingDialog = null;
    }

    /**
     * Hands the share to WeChat; false when there is nothing to share or WeChat is missing.
     */
    public static boolean share(ShareInfo info, int shareType) {
        Activity activity = getActivity();
        if (wxApi == null || info == null || activity == null) {
            return false;
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.toastInfo(activity, "请先安装微信");
            return false;
        }

        WXMediaMessage message;
        // Only type 2 with a path tries the image. If the file cannot be decoded, image is null
        // and the share falls back to a web page.
        Bitmap image = info.type == 2 && !TextUtils.isEmpty(info.imagePath) ? BitmapFactory.decodeFile(info.imagePath) : null;
        if (image != null) {
            message = new WXMediaMessage(new WXImageObject(image));
            message.thumbData = thumb(image);
        } else {
            String url = ShareUrlBuilder.buildShareUrl(activity, info);
            // A missing link ends the share silently, with no toast, unlike the not-installed
            // case.
            if (url == null) {
                return false;
            }
            message = new WXMediaMessage(new WXWebpageObject(url));
            message.title = info.title;
            // extraResult, the text ShareContentBuilder makes, takes priority over the plain desc.
            message.description = info.extraResult != null ? info.extraResult : info.desc;
            Bitmap icon = TextUtils.isEmpty(info.iconPath) ? null : BitmapFactory.decodeFile(info.iconPath);
            if (icon != null) {
                message.thumbData = thumb(icon);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction distinct, so replies can be told apart.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Only shareType 1 goes to the moments; any other value, including 0, goes to a chat.
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq reports only whether the request was handed to WeChat, not whether the user
        // completed the share.
        boolean sent = wxApi.sendReq(req);
        Logger.d("微信分享 sendReq = " + sent);
        return sent;
    }

    private static byte[] thumb(Bitmap bitmap) {
        // The image is stretched to 120×120 whatever its aspect ratio, then stored as JPEG at
        // quality 85.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
