/*
 * Builds a notice dialog from a Builder. The constructor reads title, content, button text, url
 * and url_type out of the params map, fills the layout's views found through ResourceIdUtil, and
 * wires the left button to the listener and the close button to dismiss. The right button is
 * always hidden, so the left button is the only action. The left button never closes the dialog
 * itself, so the listener decides when it goes away.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 公告框：参数 title、content、leftAction（按钮文字）、url、url_type。
 * 按钮点击回调 onItemClick(view, level, ACTION_LEFT, url, url_type)，关闭与否由监听者决定。
 * 平时可用关闭按钮、返回键关闭；setForceShow 之后只能由监听者关闭。
 */
public class NoticeDialog2 extends Dialog {
    /**
     * The actionId passed to onItemClick for the left button, which is the only action this dialog
     * reports.
     */
    public static final int ACTION_LEFT = 300;

    public interface ItemClickListener {
        void onItemClick(View view, int level, int actionId, String url, int urlType);

        void onAction(View view, String action);
    }

    private final Activity activity;
    private final View closeButton;

    private NoticeDialog2(final Builder builder) {
        super(builder.activity);
        this.activity = builder.activity;
        // An empty BitmapDrawable draws nothing, so the window's default frame gives way to
        // whatever background the layout draws.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(getResId("kkk_fuse_notice_dialog", "layout"));

        // A null params map is replaced by an empty one, so every lookup below yields "" or 0
        // instead of failing.
        HashMap<String, Object> params = builder.params != null ? builder.params : new HashMap<String, Object>();
        final String url = params.get("url") == null ? "" : params.get("url").toString();
        // url_type counts only when it is stored as a Number: Integer 1 gives 1, but the String
        // "1" or a missing key gives 0.
        final int urlType = params.get("url_type") instanceof Number ? ((Number) params.get("url_type")).intValue() : 0;

        ((TextView) findViewById(getResId("kkk_fuse_notice_title", "id"))).setText(getString(params, "title"));
        ((TextView) findViewById(getResId("kkk_fuse_notice_content", "id"))).setText(getString(params, "content"));
        findViewById(getResId("kkk_fuse_notice_btn_right", "id")).setVisibility(View.GONE);

        Button leftButton = (Button) findViewById(getResId("kkk_fuse_notice_btn_left", "id"));
        // An empty or missing leftAction keeps the button text the layout already has.
        if (!TextUtils.isEmpty(getString(params, "leftAction"))) {
            leftButton.setText(getString(params, "leftAction"));
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the dialog stays open until the
                // close button or the back key closes it.
                if (builder.listener != null) {
                    builder.listener.onItemClick(v, builder.level, ACTION_LEFT, url, urlType);
                }
            }
        });

        closeButton = findViewById(getResId("kkk_fuse_notice_close", "id"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int getResId(String name, String type) {
        return ResourceIdUtil.getResourceId(activity, name, type);
    }

    /**
     * A missing key or null value gives "", and other values give their toString(): for example,
     * Integer 5 becomes "5".
     */
    private static String getString(HashMap<String, Object> params, String key) {
        return params.get(key) == null ? "" : params.get(key).toString();
    }

    /**
     * 强制显示：去掉关闭按钮，返回键不能关闭。
     */
    public void setForceShow() {
        // Outside touches are already ignored from the constructor, so once the back key is
        // blocked and the close button is gone, only a listener calling dismiss can close the
        // dialog.
        setCancelable(false);
        closeButton.setVisibility(View.GONE);
    }

    public static class Builder {
        private final Activity activity;
        private int level;
        private HashMap<String, Object> params;
        private ItemClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setParams(HashMap<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setClickListener(ItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current fields; level stays 0 unless
         * setLevel was called.
         */
        public NoticeDialog2 build() {
            return new NoticeDialog2(this);
        }
    }
}
