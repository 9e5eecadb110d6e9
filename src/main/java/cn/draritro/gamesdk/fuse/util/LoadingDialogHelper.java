/*
 * Builds a CircleProgressLoadingDialog with the given message and shows it at once; the caller
 * owns the returned dialog and must cancel it.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;

import cn.draritro.tools.view.dialog.CircleProgressLoadingDialog;

/**
 * 显示带文字的加载框，返回已显示的对话框，由调用方 cancel。
 */
public class LoadingDialogHelper {

    public static Dialog show(Context context, String message) {
        Dialog dialog = new CircleProgressLoadingDialog.Builder(context).setMessage(message).build();
        dialog.show();
        return dialog;
    }
}
