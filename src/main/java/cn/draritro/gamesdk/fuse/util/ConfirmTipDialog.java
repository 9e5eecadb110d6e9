/*
 * Builds a TipsFuseDialog with a single confirm button on the right and returns it without showing
 * it.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 一个确认按钮的提示框。确认按钮关闭对话框后回调 onConfirm；可取消时，返回键或点外部取消后回调 onCancel。
 */
public class ConfirmTipDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public static Dialog create(Context context, String content, String confirmText, boolean cancelable, final Listener listener) {
        final TipsFuseDialog dialog = new TipsFuseDialog(context);
        dialog.setContentText(content);
        dialog.setRightText(confirmText);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the OnCancelListener, so a confirm never also gives
                // onCancel.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // This fires on back press or an outside touch only when cancelable is true; when it is
        // false, only an explicit cancel() call reaches onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return dialog;
    }
}
