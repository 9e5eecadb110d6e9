/*
 * Builds a compound input control entirely in code: a vertical layout holding a row (left icon, a
 * weighted EditText, a right icon) and a thin line underneath. The inner TextWatcher, focus
 * listener and clear-icon click each forward to the one EditTextListener. afterTextChanged also
 * toggles the clear icon, but only while the input has focus. Nothing here shows focusView, moves
 * focus or empties the text. Callers do that through the getters, onInputFilled/onInputCleared and
 * their onClear handler.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 输入框：左侧图标、输入框、右侧清除图标，下方一条获得焦点时显示的线。
 * 文字变化以输入框为 View 回调监听者；焦点变化和点击清除图标以本控件为 View 回调。
 * 有焦点时，有文字则显示清除图标，没有则隐藏。
 */
public class RightEventEditText extends LinearLayout {

    public interface EditTextListener {
        void beforeTextChanged(View v, CharSequence s, int start, int count, int after);

        void onTextChanged(View v, CharSequence s, int start, int before, int count);

        void afterTextChanged(View v, Editable s);

        void onFocusChange(View v, boolean hasFocus);

        void onClear(View v);
    }

    private ImageView leftImg;
    private ImageView rightImg;
    private EditText inputEditText;
    private View focusView;
    /**
     * Only one listener is held, and it may be null. Every forwarding call checks for null first,
     * so events before setRightEventEditTextListener are simply dropped.
     */
    private EditTextListener listener;

    public RightEventEditText(Context context) {
        this(context, null);
    }

    public RightEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(ResourceIdUtil.getResourceId(context, "kkk_fuse_input_bg", "drawable"));
        // Horizontal padding of 8 dp keeps both icons off the edges of the background drawable.
        row.setPadding(dp(8), 0, dp(8), 0);

        leftImg = new ImageView(context);
        row.addView(leftImg, new LayoutParams(dp(20), dp(20)));

        inputEditText = new EditText(context);
        inputEditText.setSingleLine(true);
        inputEditText.setBackgroundColor(Color.TRANSPARENT);
        inputEditText.setTextColor(Color.BLACK);
        inputEditText.setHintTextColor(Color.GRAY);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A width of 0 with weight 1 makes the EditText take all the width left between the two 20
        // dp icons.
        row.addView(inputEditText, new LayoutParams(0, dp(44), 1));

        rightImg = new ImageView(context);
        row.addView(rightImg, new LayoutParams(dp(20), dp(20)));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The underline starts hidden, and only callers change it through getFocusView.
        focusView = new View(context);
        focusView.setBackgroundColor(0xFFFF8A00);
        focusView.setVisibility(GONE);
        addView(focusView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    listener.beforeTextChanged(inputEditText, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(inputEditText, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check means text set while unfocused, for example setText("abc")
                // before the user taps in, leaves the clear icon as it was.
                if (inputEditText.hasFocus()) {
                    if (s.length() > 0) {
                        onInputFilled();
                    } else {
                        onInputCleared();
                    }
                }
                if (listener != null) {
                    listener.afterTextChanged(inputEditText, s);
                }
            }
        });
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus events report this whole control as the View, whereas text events report
                // the inner EditText.
                if (listener != null) {
                    listener.onFocusChange(RightEventEditText.this, hasFocus);
                }
            }
        });
        rightImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClear only notifies the listener; the text is not emptied here.
                if (listener != null) {
                    listener.onClear(RightEventEditText.this);
                }
            }
        });
    }

    /**
     * Converts dp to pixels using the screen density, truncating the result: at density 2.75,
     * dp(8) is 22.0 and dp(20) is 55.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public ImageView getLeftReetImg() {
        return leftImg;
    }

    public ImageView getRightReetImg() {
        return rightImg;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public View getFocusView() {
        return focusView;
    }

    public void setRightEventEditTextListener(EditTextListener listener) {
        this.listener = listener;
    }

    public void requestInputFocus() {
        inputEditText.requestFocus();
    }

    /**
     * 身份证号键盘：数字和 X。
     */
    public void useNumberKeyboard() {
        // Replacing the key listener limits input to these twelve characters: "11010X" is
        // accepted, and any other letter is dropped.
        inputEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
    }

    /**
     * 输入框有内容：显示清除图标。
     */
    public void onInputFilled() {
        rightImg.setVisibility(VISIBLE);
    }

    /**
     * 输入框已清空：隐藏清除图标。
     */
    public void onInputCleared() {
        rightImg.setVisibility(GONE);
    }
}
