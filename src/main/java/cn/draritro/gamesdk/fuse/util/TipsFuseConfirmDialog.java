/*
 * Adds the left button that TipsFuseDialog hides, and moves the countdown onto that button by
 * overriding getCountDownButton. Both buttons close the dialog until their listeners are replaced.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * 两个按钮的提示框（默认“取消”“确定”，点击关闭）。startCountDown 在左侧按钮上倒数，到 0 时点击它。
 */
public class TipsFuseConfirmDialog extends TipsFuseDialog {

    public TipsFuseConfirmDialog(Context context) {
        super(context);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setLeftListener(View.OnClickListener listener) {
        // The new listener replaces the default dismiss, so it must call dismiss itself if the
        // dialog should close. The countdown's automatic click also goes through this listener.
        leftButton.setOnClickListener(listener);
    }

    @Override
    protected Button getCountDownButton() {
        return leftButton;
    }
}
