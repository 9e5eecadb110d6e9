/*
 * Shows an SDK web page in a WebView and lets the page report back through a JavaScript object
 * named KKKSDK. start opens the activity with the URL as an extra, and onCreate loads it. The
 * pending result lives in the static CommonSdkMangerImpl.webCallback, which answer reads and
 * clears under the class lock. So a bind success followed by the finish-time failure reaches the
 * caller only once, as success.
 */
package cn.draritro.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.fuse.util.ResourceIdUtil;

/**
 * SDK 的网页（绑定手机、GM、公告详情等）。页面通过 KKKSDK 接口：bindPhoneSuccess(data) 报告绑定成功，
 * closeWebView() 关闭页面。打开绑定手机页时 CommonSdkMangerImpl.webCallback 等待结果：
 * 成功时 onSuccess(data)，未成功就关闭页面时 onFailure；回答一次后清空。
 */
public class FuseWebActivity extends Activity {
    /**
     * The intent extra key that start writes and onCreate reads back as the page to load.
     */
    public static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FuseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added; started from an Activity, the page joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, which is why it is the first
        // step after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIdUtil.getResourceId(this, "kkk_fuse_web_activity", "layout"));

        findViewById(ResourceIdUtil.getResourceId(this, "kkk_fuse_web_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the button finishes the activity, so onDestroy reports the bind as
                // not completed unless the page already reported success.
                finish();
            }
        });

        webView = (WebView) findViewById(ResourceIdUtil.getResourceId(this, "kkk_fuse_web_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
        // Page scripts call KKKSDK.bindPhoneSuccess(...) and KKKSDK.closeWebView(); only methods
        // marked @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(new WebJavaScript(), "KKKSDK");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Only a real finish answers; a destroy for a configuration change (isFinishing false)
        // leaves the static callback waiting.
        if (isFinishing()) {
            answer(false, "绑定手机未完成");
        }
        super.onDestroy();
    }

    /**
     * 回答等待中的 webCallback（只回答一次）。
     */
    private static synchronized void answer(boolean success, String data) {
        // Reading and clearing the static under the class lock lets the first of success or
        // failure win; a later call finds null and returns.
        ICallback callback = CommonSdkMangerImpl.webCallback;
        if (callback == null) {
            return;
        }
        // It is cleared before the callback runs, so a callback that sets a new webCallback is not
        // wiped afterwards.
        CommonSdkMangerImpl.webCallback = null;
        if (success) {
            callback.onSuccess(data);
        } else {
            // The failure code is always -1 here; data carries the message.
            callback.onFailure(data, -1);
        }
    }

    class WebJavaScript {

        @JavascriptInterface
        public void bindPhoneSuccess(final String data) {
            // JavaScript interface calls arrive on a WebView thread, not the main one, so the work
            // is posted to the UI thread where finish and the callback run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The login info is marked bound before answering, so the callback already
                    // sees is_bind_phone 1.
                    CommonBackLoginInfo.getInstance().is_bind_phone = 1;
                    answer(true, data);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Finishing here counts as closing without success: onDestroy then sends
                    // onFailure if nothing has answered yet.
                    finish();
                }
            });
        }
    }
}
