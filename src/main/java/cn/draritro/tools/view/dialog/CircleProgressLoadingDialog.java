/*
 * Builds the whole loading dialog in code. Builder collects an optional message, and build calls
 * the private constructor. The constructor sets up the window, then a vertical panel with a white
 * spinner and, when the message is non-empty, a white text under it.
 */
package cn.draritro.tools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 圆形进度加载框：转圈的进度条，下面可带一行文字。返回键可取消，点外部不取消。
 */
public class CircleProgressLoadingDialog extends Dialog {

    private CircleProgressLoadingDialog(Context context, String message) {
        super(context);
        // A BitmapDrawable with no bitmap draws nothing, so the window is transparent and only the
        // rounded dark panel shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Must come before setContentView, which the constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // Padding of 16dp on every side. The text gets half of it (8dp) as its gap above.
        int pad = dp(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // ARGB: black with alpha 0xCC, a mostly opaque dark panel.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, pad / 2, 0, 0);
            layout.addView(text);
        }
        setContentView(layout);
    }

    /**
     * The result is truncated to int pixels. For example, 16dp at density 1.5 gives 24px, and 48dp
     * at 2.0 gives 96px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each call makes a new dialog; the caller still has to show it.
         */
        public CircleProgressLoadingDialog build() {
            return new CircleProgressLoadingDialog(context, message);
        }
    }
}
