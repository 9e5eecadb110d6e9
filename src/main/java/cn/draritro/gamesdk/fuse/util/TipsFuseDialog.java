/*
 * Builds a non-cancelable tip dialog with a text view and two buttons, of which the left one
 * starts hidden. Both buttons dismiss until callers replace their listeners. The countdown is a
 * Runnable that re-posts itself each second on a main-thread Handler. Its state (button, saved
 * label, seconds left) is shared between startCountDown, the tick and stopCountDown. onStop ends
 * any running countdown when the dialog closes.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提示框：一段文字和一个按钮（默认“确定”，点击关闭）。
 * startCountDown 在按钮上倒数 COUNT_DOWN_SECONDS 秒，到 0 时替用户点击该按钮。
 */
public class TipsFuseDialog extends Dialog {
    public static final int COUNT_DOWN_SECONDS = 10;

    protected Context context;
    protected TextView contentText;
    protected Button leftButton;
    protected Button rightButton;

    /**
     * A Handler on the main looper makes every tick update the button on the UI thread, whichever
     * thread started the countdown.
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a countdown is running; the tick and stopCountDown treat null as
     * "stopped".
     */
    private Button countDownButton;
    private String countDownLabel;
    private int secondsLeft;

    public TipsFuseDialog(Context context) {
        super(context);
        this.context = context;
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With both cancel paths off, the back key and outside taps do nothing, so only the
        // buttons can close the dialog.
        setCancelable(false);
        setContentView(getResId("kkk_fuse_tips_dialog", "layout"));

        contentText = (TextView) findViewById(getResId("kkk_fuse_tips_content", "id"));
        leftButton = (Button) findViewById(getResId("kkk_fuse_tips_btn_left", "id"));
        rightButton = (Button) findViewById(getResId("kkk_fuse_tips_btn_right", "id"));

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        leftButton.setOnClickListener(dismiss);
        rightButton.setOnClickListener(dismiss);
        leftButton.setVisibility(View.GONE);
    }

    protected int getResId(String name, String type) {
        return ResourceIdUtil.getResourceId(context, name, type);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setRightListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * 倒数的按钮：本类为右侧按钮。
     */
    protected Button getCountDownButton() {
        return rightButton;
    }

    /**
     * 在按钮文字后显示剩余秒数，到 0 时点击该按钮；对话框关闭时停止。再次调用从头计时。
     */
    public void startCountDown() {
        // Dropping any pending tick first keeps two tick chains from running at once when this is
        // called again.
        countDownHandler.removeCallbacks(countDownTick);
        // The label is captured only when no countdown is running. A restart mid-count therefore
        // keeps the original text instead of saving something like "确定(7s)" as the label.
        if (countDownButton == null) {
            countDownButton = getCountDownButton();
            countDownLabel = countDownButton.getText().toString();
        }
        secondsLeft = COUNT_DOWN_SECONDS;
        // The first tick runs at once: it shows "(10s)" at 0 s, then "(9s)" … "(1s)", and at about
        // 10 s secondsLeft is 0, so the button is clicked.
        countDownTick.run();
    }

    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            if (countDownButton == null) {
                return;
            }
            if (secondsLeft <= 0) {
                // The button is kept in a local variable because stopCountDown clears the field.
                // Stopping before performClick restores the label and lets a click handler start a
                // fresh countdown.
                Button button = countDownButton;
                stopCountDown();
                button.performClick();
                return;
            }
            countDownButton.setText(countDownLabel + "(" + secondsLeft + "s)");
            secondsLeft--;
            countDownHandler.postDelayed(this, 1000);
        }
    };

    private void stopCountDown() {
        countDownHandler.removeCallbacks(countDownTick);
        if (countDownButton != null) {
            countDownButton.setText(countDownLabel);
            countDownButton = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog stops the ticks, so no automatic click fires after it is gone.
        stopCountDown();
    }
}
