/*
 * Creates a plain Dialog around a WebView that loads h5Url, with a title, a close button and an
 * optional detail button. Everything is set up in one pass before returning. The caller shows the
 * dialog and must handle the null that comes back when there is nothing to show.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.draritro.gamesdk.fuse.FuseWebActivity;

/**
 * H5 公告框：在对话框里显示 h5Url 的页面。有 url 时显示“查看详情”：urlType 为 1 用浏览器打开，
 * 否则在 FuseWebActivity 中打开。没有 h5Url 或页面已关闭时返回 null。
 */
public class NoticeDialogFactory {

    public static Dialog create(final Activity activity, String h5Url, final String url, String title, final int urlType) {
        // Returning early stops a dialog from being built on an activity that is finishing, which
        // Android would refuse to show; an empty h5Url also means there is no page to load.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(h5Url)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The window feature is requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(getResId(activity, "kkk_fuse_h5_notice_dialog", "layout"));

        ((TextView) dialog.findViewById(getResId(activity, "kkk_fuse_h5_notice_title", "id"))).setText(title);

        WebView webView = (WebView) dialog.findViewById(getResId(activity, "kkk_fuse_h5_notice_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient makes links in the page load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(h5Url);

        dialog.findViewById(getResId(activity, "kkk_fuse_h5_notice_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View detailButton = dialog.findViewById(getResId(activity, "kkk_fuse_h5_notice_btn_detail", "id"));
        // With no url the detail button is hidden, so only the close button and the page remain.
        if (TextUtils.isEmpty(url)) {
            detailButton.setVisibility(View.GONE);
        } else {
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only urlType 1 opens an external viewer through ACTION_VIEW, and any other
                    // value, including 0, opens FuseWebActivity. Either way, the dialog stays open
                    // behind it.
                    if (urlType == 1) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        FuseWebActivity.start(activity, url);
                    }
                }
            });
        }
        return dialog;
    }

    private static int getResId(Activity activity, String name, String type) {
        return ResourceIdUtil.getResourceId(activity, name, type);
    }
}
