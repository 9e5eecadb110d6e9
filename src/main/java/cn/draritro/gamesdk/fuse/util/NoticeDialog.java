/*
 * Builds a notice dialog from the kkk_fuse_notice_dialog layout, filling in the title and content
 * and wiring the left and right buttons. The close view is always hidden, and the dialog is
 * returned without being shown.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 标题、正文和一到两个按钮的公告框，不能用返回键或点外部关闭；按钮的动作（包括关闭）由调用方给出。
 */
public class NoticeDialog {

    /**
     * @param confirmText 左侧按钮文字，为空时为“确定”
     * @param cancelText  右侧按钮文字，为空时不显示右侧按钮
     */
    public static Dialog newNoticeDialog(Context context, String confirmText, String title, String content,
                                         View.OnClickListener confirmListener, String cancelText, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        // An empty BitmapDrawable makes the window background transparent, so only the layout
        // draws.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // requestWindowFeature must come before setContentView; Android throws if the order is
        // reversed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both set to false, nothing closes the dialog unless a button's listener does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_dialog", "layout"));

        ((TextView) dialog.findViewById(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_title", "id"))).setText(title);
        ((TextView) dialog.findViewById(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_content", "id"))).setText(content);
        dialog.findViewById(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_close", "id")).setVisibility(View.GONE);

        Button confirmButton = (Button) dialog.findViewById(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_btn_left", "id"));
        Button cancelButton = (Button) dialog.findViewById(ResourceIdUtil.getResourceId(context, "kkk_fuse_notice_btn_right", "id"));
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // This is set even when confirmListener is null; the left button then does nothing, not
        // even close the dialog.
        confirmButton.setOnClickListener(confirmListener);
        // An empty cancelText hides the right button, and its listener is never attached.
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(cancelListener);
        }
        return dialog;
    }
}
