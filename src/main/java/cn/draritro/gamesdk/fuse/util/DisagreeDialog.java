/*
 * Shows a dialog that back presses and outside touches cannot cancel, built from a layout looked
 * up by name, and in portrait sized to seven eighths of the display width. The constructor does
 * all setup through init, styles the container from the MetaDataUtil flag, and wires the close
 * icon to dismiss. The confirm button does nothing until a caller passes a listener to
 * setYesListener, which PrivacyDialog does when its left button is pressed.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.gamesdk.base.util.MetaDataUtil;

public class DisagreeDialog extends Dialog {
    /**
     * Read once in init from MetaDataUtil; true gives the container a white drawable background
     * and black tip text, false leaves the container transparent.
     */
    private boolean isMaJia = false;
    private Context context;
    private Drawable background;
    private Button yesButton;
    private TextView tipsText;
    private LinearLayout container;
    private ImageView closeButton;

    public DisagreeDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Delegates to ResourceIdUtil with the resource name and type, so every view, layout and
     * drawable here is found by its string name.
     */
    public int getResId(Context context, String resourceName, String resourceType) {
        return ResourceIdUtil.getResourceId(context, resourceName, resourceType);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        isMaJia = MetaDataUtil.getMaJiaFlag(this.context);

        // A BitmapDrawable with no bitmap draws nothing, so it replaces the default window frame
        // and only the layout's own backgrounds show.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Must run before setContentView below, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With both cancel paths off, the dialog closes only through the close icon or whatever
        // the yes listener does.
        setCancelable(false);

        setContentView(getResId(context,"kkk_fuse_yinsi_disagree_dialog", "layout"));
        //设置宽度
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Window window = getWindow();
            // In portrait the context has to be an Activity, because it is cast to one to read the
            // display width.
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Integer math divides first, e.g. a width of 1080 gives 135 * 7 = 945, and 1087 also
            // gives 945.
            p.width = d.getWidth() / 8 * 7;
            window.setAttributes(p);
        }


        closeButton = (ImageView) findViewById(getResId(this.context,"kkk_fuse_iv_header_close", "id"));
        yesButton = (Button) findViewById(getResId(this.context,"kkk_fuse_btn_yes", "id"));
        container = (LinearLayout) findViewById(getResId(this.context,"kkk_fuse_yinsi_disagree_container", "id"));
        tipsText = (TextView) findViewById(getResId(this.context,"kkk_fuse_yinsi_disagree_tips", "id"));

        if (isMaJia) {
            background = context.getResources().getDrawable(getResId(this.context,"kkk_fuse_dialog_bg_bottom_white", "drawable"));
            container.setBackgroundDrawable(background);
            tipsText.setTextColor(Color.BLACK);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisagreeDialog.this.dismiss();
            }
        });
    }

    /**
     * Call after construction; a later call replaces the listener, and this class never dismisses
     * on the yes button itself, so the listener must do it.
     */
    public void setYesListener(View.OnClickListener listener){
        yesButton.setOnClickListener(listener);
    }
}
