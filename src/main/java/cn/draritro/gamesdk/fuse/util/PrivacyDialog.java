/*
 * Shows a dialog that back presses and outside touches cannot cancel, loading a web page into a
 * WebView with JavaScript on and a Java bridge named KKKSDK, framed by a configurable title area
 * and button row. After construction callers pick the title with setTitleType, the buttons with
 * setButtonType and the page with loadUrl, and register a DismissCallback. The close icon, the
 * know button and the right button dismiss and fire the callback; the left button first opens a
 * DisagreeDialog whose confirm dismisses both dialogs and then fires it. Navigations seen by the
 * WebViewClient keep the bridge only while they stay on the host of the URL given to loadUrl.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.bean.init.PrivacyNotice;

/**
 * 隐私政策Dialog
 */
public class PrivacyDialog extends Dialog {
    private Context context;
    private Drawable background;
    private boolean isMaJia = false;
    private WebView webView;
    /**
     * Host of the URL last passed to loadUrl; while it is null, isPageHost returns false, so every
     * overridden navigation drops the bridge.
     */
    private String pageHost;
    /**
     * Optional; every closing path checks it for null, so a dialog without one just closes.
     */
    DismissCallback listener;
    private TextView titleText, leftTitleText, rightTitleText;
    private LinearLayout container, titleTab;
    private ImageView closeButton;
    private Button knowButton, letButton, rightButton;
    private View titleLine;
    private LinearLayout confirmLayout;
    /**
     * Replaced on each left-button press; the field lets the yes listener reach the instance that
     * was shown.
     */
    private DisagreeDialog disagreeDialog;
    PrivacyNotice notice;

    /**
     * Everything is set up in init, so loadUrl, setTitleType and setButtonType only work after
     * construction. The notice is passed to every KKKSDK bridge this dialog creates.
     */
    public PrivacyDialog(@NonNull Context context, PrivacyNotice notice) {
        super(context);
        this.notice = notice;
        init(context);
    }


    public int getResId(Context context, String resourceName, String resourceType) {
        return ResourceIdUtil.getResourceId(context, resourceName, resourceType);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        isMaJia = MetaDataUtil.getMaJiaFlag(this.context);

        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(LayoutInflater.from(context).inflate(getResId(context,"kkk_fuse_yinsi_dialog", "layout"), null));
        //设置宽度
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Window window = getWindow();
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = d.getWidth() / 8 * 7;
            window.setAttributes(p);
        }

        webView = (WebView) findViewById(getResId(this.context,"kkk_fuse_yinsi_wv", "id"));
        container = (LinearLayout) findViewById(getResId(this.context,"kkk_fuse_yinsi_container", "id"));
        closeButton = (ImageView) findViewById(getResId(this.context,"kkk_fuse_iv_header_close", "id"));
        confirmLayout = (LinearLayout) findViewById(getResId(this.context,"kkk_fuse_ll_confirm", "id"));
        knowButton = (Button) findViewById(getResId(this.context,"kkk_fuse_btn_i_know", "id"));
        letButton = (Button) findViewById(getResId(this.context,"kkk_fuse_dialog_btn_let", "id"));
        rightButton = (Button) findViewById(getResId(this.context,"kkk_fuse_dialog_btn_right", "id"));
        titleTab = (LinearLayout) findViewById(getResId(this.context,"kkk_fuse_title_tab", "id"));
        titleText = (TextView) findViewById(getResId(this.context,"kkk_fuse_tv_title", "id"));
        leftTitleText = (TextView) findViewById(getResId(this.context,"kkk_fuse_tv_title_left", "id"));
        rightTitleText = (TextView) findViewById(getResId(this.context,"kkk_fuse_tv_title_right", "id"));
        titleLine = findViewById(getResId(this.context,"kkk_fuse_title_tab_line", "id"));

        if (isMaJia) {
            background = context.getResources().getDrawable(getResId(this.context,"kkk_fuse_dialog_bg_bottom_white", "drawable"));
            container.setBackgroundDrawable(background);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        // setBackgroundColor installs a color drawable, so getBackground on the next line returns
        // one whose alpha can be zeroed, letting the container background show through.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Needed for the page to run scripts that call the KKKSDK bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, so the callback runs with this dialog
                // already closing.
                PrivacyDialog.this.dismiss();
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dismiss();
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
        letButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new DisagreeDialog is built per press on the same context, so the portrait
                // Activity cast applies to it too.
                disagreeDialog = new DisagreeDialog(context);
                disagreeDialog.setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the inner dialog, then this one, then fires the callback, leaving
                        // neither dialog open when the caller reacts.
                        disagreeDialog.dismiss();
                        PrivacyDialog.this.dismiss();
                        if (listener != null) {
                            listener.onAction();
                        }
                    }
                });
                disagreeDialog.show();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dismiss();
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
    }

    /**
     * Worked example: a URL with no query becomes url?a=1&theme=dark when isMaJia is false, while
     * url?x=2 stays unchanged when isMaJia is true; a null URL is only logged and nothing loads.
     */
    public void loadUrl(int type, String url) {
        if (url == null) {
            Logger.e("yinsi dialog setContentViewType url is null");
        } else {
            // Adding a dummy a=1 makes sure a query exists, so the theme parameter can always be
            // appended with an ampersand.
            if (!url.contains("?")) {
                url = url + "?a=1";
            }
            if (!isMaJia) {
                url = url + "&theme=dark";
            }

            // Recorded before loading so isPageHost has the host to compare against on the first
            // overridden navigation.
            pageHost = Uri.parse(url).getHost();
            // The bridge is attached before the first load so the initial page can reach it.
            webView.addJavascriptInterface(new YinSiJavaScript(context, notice), "KKKSDK");
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Each overridden navigation re-adds or removes the bridge by host before
                    // loading the new URL in this same WebView.
                    if (isPageHost(url)) {
                        webView.addJavascriptInterface(new YinSiJavaScript(context, notice), "KKKSDK");
                    } else {
                        webView.removeJavascriptInterface("KKKSDK");
                    }
                    webView.loadUrl(url);
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            });
        }
    }

    /**
     * Returns false for a null URL, an unset pageHost, or a URL with no host; otherwise compares
     * hosts ignoring case.
     */
    private boolean isPageHost(String url) {
        if (url == null || pageHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(pageHost);
    }

    /**
     * Hides all three title views first, then shows by type: 1 gives the single title text, 2
     * gives the tab row and its line, and any other value leaves no title shown.
     */
    public void setTitleType(int type) {
        titleTab.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
        switch (type) {
            case 1:
                titleText.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleTab.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides both button areas first, then shows by type: 1 gives only the know button, 2 gives the
     * confirm layout, and any other value shows neither.
     */
    public void setButtonType(int type) {
        knowButton.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        switch (type){
            case 1:
                knowButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                confirmLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    /**
     * Fired right after dismiss() on each of the four closing paths: close icon, know button,
     * right button and the disagree dialog's confirm.
     */
    public interface DismissCallback {
        public void onAction();
    }
}
