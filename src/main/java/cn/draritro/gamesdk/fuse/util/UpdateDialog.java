/*
 * Drives the update dialog through three states held in state. The constructor binds the views,
 * and one click handler on the update button either installs or delegates depending on state.
 * setState, setProgress, setDownloadSize and showError can be called from a download thread. They
 * all funnel through runOnUi, so the fields and views are only touched on the main thread. The
 * caller is expected to set the listeners, then move READY → DOWNLOADING → DONE while feeding in
 * progress and size. It must give the file before DONE so that install can find it.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * 更新对话框。状态 STATE_READY：“立即更新”按钮交给调用方（开始下载）；STATE_DOWNLOADING：显示进度，按钮不可点；
 * STATE_DONE：“立即安装”按钮安装下载好的文件。update_type 为 1（强更）时另一个按钮为“退出游戏”，否则“以后再说”。
 * 进度、大小和错误可在下载线程中设置，都在主线程显示。
 */
public class UpdateDialog extends Dialog {
    public static final int STATE_READY = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;

    private final Activity activity;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView titleText, contentText, progressText;
    private ProgressBar progressBar;
    private Button updateButton, cancelButton;
    private View.OnClickListener updateListener;

    private String url;
    /**
     * The state starts as READY, but the progress views keep their layout visibility until
     * setState is first called.
     */
    private int state = STATE_READY;
    private int progress;
    private long downloadSize;
    private File downloadFile;
    private File installFile;

    public UpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(getResId("kkk_fuse_update_dialog", "layout"));

        titleText = (TextView) findViewById(getResId("kkk_fuse_update_title", "id"));
        contentText = (TextView) findViewById(getResId("kkk_fuse_update_content", "id"));
        progressBar = (ProgressBar) findViewById(getResId("kkk_fuse_update_progress", "id"));
        progressText = (TextView) findViewById(getResId("kkk_fuse_update_progress_text", "id"));
        updateButton = (Button) findViewById(getResId("kkk_fuse_update_btn_update", "id"));
        cancelButton = (Button) findViewById(getResId("kkk_fuse_update_btn_cancel", "id"));

        // While DOWNLOADING the button is disabled, so in practice this runs only in READY, where
        // it goes to updateListener, or in DONE, where it installs.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_DONE) {
                    install();
                } else if (updateListener != null) {
                    updateListener.onClick(v);
                }
            }
        });
    }

    private int getResId(String name, String type) {
        return ResourceIdUtil.getResourceId(activity, name, type);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null title keeps the layout's title. The content is parsed as HTML, so tags such as <br>
     * are rendered rather than shown.
     */
    public void setContent(String title, String content, int updateType) {
        if (title != null) {
            titleText.setText(title);
        }
        contentText.setText(content == null ? "" : Html.fromHtml(content));
        cancelButton.setText(updateType == 1 ? "退出游戏" : "以后再说");
    }

    /**
     * @param updateListener 准备状态下“立即更新”的动作
     * @param cancelListener 另一个按钮的动作
     */
    public void setListeners(View.OnClickListener updateListener, View.OnClickListener cancelListener) {
        this.updateListener = updateListener;
        // The dialog attaches no click handler of its own to the cancel button, and since it is
        // not cancelable, this listener is the caller's way to close it or leave the game.
        cancelButton.setOnClickListener(cancelListener);
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    /**
     * 要安装的文件；为 null 时安装 setDownloadFile 给出的文件。
     */
    public void setInstallFile(File file) {
        this.installFile = file;
    }

    public void setState(final int newState) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Writing state inside the UI runnable keeps it in step with what the click
                // handler reads on the main thread.
                state = newState;
                if (newState == STATE_DOWNLOADING) {
                    updateButton.setText("正在下载...");
                    updateButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    // Shows whatever progress and size are already stored, so values set before
                    // the switch appear at once.
                    showProgress();
                } else if (newState == STATE_DONE) {
                    updateButton.setText("立即安装");
                    updateButton.setEnabled(true);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("下载完成");
                } else {
                    updateButton.setText("立即更新");
                    updateButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setProgress(final int newProgress) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Progress is stored in every state, but the text is rewritten only while
                // downloading so that "下载完成" or an error message is not overwritten.
                progress = newProgress;
                progressBar.setProgress(newProgress);
                if (state == STATE_DOWNLOADING) {
                    showProgress();
                }
            }
        });
    }

    public void setDownloadSize(final long size) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                downloadSize = size;
                if (state == STATE_DOWNLOADING) {
                    showProgress();
                }
            }
        });
    }

    public void showError(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The state and button stay as they are; while downloading, the next progress or
                // size update replaces this message.
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(message);
            }
        });
    }

    private void showProgress() {
        // For example, progress 42 and downloadSize 5242880 give "42%  已下载 5.00MB". Locale.US
        // keeps the decimal point as a dot.
        progressText.setText(String.format(Locale.US, "%d%%  已下载 %.2fMB", progress, downloadSize / 1024f / 1024f));
    }

    private void runOnUi(Runnable r) {
        // On the main thread the work runs immediately and synchronously. From other threads it is
        // posted, and posts run in call order, so a state change followed by a progress update
        // from the download thread lands in that order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    /**
     * 打开系统安装界面安装下载好的 apk。
     */
    private void install() {
        // An explicit install file wins over the download file.
        File file = installFile != null ? installFile : downloadFile;
        if (file == null || !file.exists()) {
            Log.e("commonsdk", "update apk not found: " + file + ", url=" + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
