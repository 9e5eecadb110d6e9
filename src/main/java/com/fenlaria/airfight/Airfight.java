/*
 * Main game activity: it loads the native game library, shows a two-second full-screen splash,
 * keeps the screen awake while resumed, and passes every lifecycle, key, intent and result event
 * on to SDKMgr and SDKBridge. It also runs a forced-update flow. doDownloadNewVersion reaches the
 * running instance through SDKMgr's context, and doRealDownload starts DownloadManager and shows a
 * progress dialog. After that, onRefresh turns the task's rate into the label and bar, and
 * onApkExist hands the file to the system installer. The static params and the dialog views are
 * shared between these steps, so the refresh and install callbacks depend on doRealDownload having
 * run first.
 */
package com.fenlaria.airfight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.plane.sdkmgr.Utils;
import com.fenlaria.quicksdk.SDKBridge;
import com.timeofwar.kkkwan.zzqx.R;
import com.solvefen.download.DownloadManager;
import com.solvefen.download.DownloadParams;
import com.solvefen.download.WMProgressBar;

import java.io.File;
import java.math.BigDecimal;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Airfight extends Cocos2dxActivity implements
		DownloadManager.IDownloadLinstener, DownloadManager.IUiCallBack {

	/**
	 * Both views come from the dialog that doRealDownload inflates and stay null until it runs;
	 * onRefresh checks them before writing to them.
	 */
	private TextView progressSize;
	private WMProgressBar bar;
	private Dialog progressDialog;
	private Dialog welDialog;
	private LinearLayout welLinearLayout;
	static {
		// Runs once when the class is first loaded, before any instance exists, so the native code
		// is in place before the activity starts.
		System.loadLibrary("game");
	}

	public final static String EXTRA_MODE = "mode";

	public final static String ACTION_DOWNLOAD = "download";
	public final static String ACTION_REDOWNLOAD = "redownload";
	public final static String ACTION_INSTALL = "install";

	/**
	 * Static, so it is shared by every instance; doRealDownload sets it and onRefresh reads its
	 * packageName, so a refresh before any download would find it null.
	 */
	private static DownloadParams params = null;
	/**
	 * apkSize holds whole megabytes once computed, and zero means not yet known; downRate is the
	 * task's latest rate, used as a percentage against the bar's maximum of 100.
	 */
	private long apkSize = 0;
	private long downRate = 0;

	private void doInstall(DownloadManager.DownloadTask task, File installFile) {
		if (progressDialog != null)
			progressDialog.dismiss();
		install(task, installFile);
	}

	/**
	 * Hands the file to the system installer through an ACTION_VIEW intent with the
	 * package-archive MIME type; NEW_TASK lets the installer open in its own task.
	 */
	private void install(DownloadManager.DownloadTask task, File file) {
		Uri uri = Uri.fromFile(file);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
	}

	/*
	 * 强制更新下载apk，url为新包的下载路径
	 */
	public static void doDownloadNewVersion(final String url) {
		Log.e("输出链接地址", url);
		// Requires the context held by SDKMgr to be this activity, since any other context makes
		// the cast throw ClassCastException; the dialog work is posted to the UI thread because
		// views must be built there.
		final Airfight ai = (Airfight) SDKMgr.getContext();
		ai.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ai.showForceUpdateProgress(url);
			}
		});

	}

	/**
	 * This activity is registered both as the download listener and as the refresh listener, so
	 * progress and completion all come back through the callbacks below.
	 */
	public void doRealDownload(String downUrl) {
		params = new DownloadParams(downUrl, "packageName", new File(
				Utils.getDownloadPath()));
		DownloadManager.getInstanse(this).download(this, params, this);
		DownloadManager.getInstanse(this).setOnRefreshListener(this);

		progressDialog = new Dialog(this, R.style.wmDialog);
		View view = LayoutInflater.from(this).inflate(
				Utils.getResourceId(this, "wm_download_dialog", "layout"),
				null);
		progressSize = (TextView) view.findViewById(Utils.getResourceId(this,
				"wm_dialog_progress_size", "id"));
		bar = (WMProgressBar) view.findViewById(Utils.getResourceId(this,
				"wm_dialog_progress_bar", "id"));

		progressDialog.setContentView(view);
		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount=0.5f;
		Display display = getWindowManager().getDefaultDisplay();
		// The dialog is sized from the screen: on a 1920×1080 landscape display it becomes 1536
		// wide and 216 high.
		lp.height = (int) (display.getHeight() * 0.2);
		lp.width = (int) (display.getWidth() * 0.8);
		dialogWindow.setAttributes(lp);
	    // Neither back nor an outside tap closes it; only onDownloadCompleted or doInstall
	    // dismisses it.
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
		if (progressSize != null)
			progressSize.setText("文件大小:0/M");
		else
			System.out.println("progressSize is found =======");

		if (bar != null)
			bar.setMaxCount(100);
		else
			System.out.println("bar is found =======");
		progressDialog.show();
	}

	@Override
	public void onStartDownload(String filePath) {
	}

	public void showForceUpdateProgress(final String realUrl) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				doRealDownload(realUrl);
			}
		});
	}

	/**
	 * Called on each progress refresh; it looks up the task by params.packageName and rebuilds the
	 * label and the bar from its rate.
	 */
	@Override
	public void onRefresh() {

		long temp = 0;
		DownloadManager.DownloadTask downloadTask = DownloadManager.getInstanse(this)
				.getDownloadTask(params.packageName);
		if (downloadTask != null) {
			downRate = DownloadManager.getInstanse(this)
					.getDownloadTask(params.packageName).rate;
		}

		// Converts bytes to whole megabytes with two integer divisions and caches the result:
		// 52,428,800 bytes gives 51,200, then 50. A file under 1 MB yields 0, so this branch runs
		// again on every refresh.
		if (apkSize <= 0) {
			if (downloadTask != null)
				apkSize = downloadTask.fileSize;
			temp = apkSize / 1024;
			apkSize = temp / 1024;
		}

		// Downloaded megabytes equal rate × total / 100, rounded half-up to two places: a rate of
		// 37 on a 50 MB file gives 18.5.
		BigDecimal big = new BigDecimal(downRate * apkSize / 100.0F);
		float f = big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		if (progressSize != null)
			progressSize.setText("文件大小:" + f + "M" + "/" + apkSize + "M");
		else
			System.out.println(apkSize);

		if (bar != null)
			bar.setCurrentCount((float) downRate);
	}

	/**
	 * Only closes the dialog; installing happens through onApkExist.
	 */
	@Override
	public void onDownloadCompleted(String filepath, File file) {
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	@Override
	public void onApkExist(DownloadManager.DownloadTask task, File file) {
		doInstall(task, file);
	}

	/**
	 * Created in onCreate; the FULL_WAKE_LOCK is acquired in onResume and released in onPause, so
	 * the screen stays on only while the game is in the foreground.
	 */
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		welDialog = new Dialog(this, R.style.wmDialog);
		View view = LayoutInflater.from(this).inflate(
				Utils.getResourceId(this, "wm_flashactivity", "layout"), null);

		welDialog.setContentView(view);
		welLinearLayout = (LinearLayout) view.findViewById(Utils.getResourceId(this, "wel", "id"));

		// 渠道13或8使用uc闪屏图片
		int nChannelID = Integer.parseInt(Utils.getString(this,
				"3KWAN_Platform_ChanleId"));
		// The channel ID string must parse as an integer or onCreate throws NumberFormatException;
		// channels 13 and 8 get the alternate splash drawable.
		if (nChannelID == 13 || nChannelID == 8) {
			welLinearLayout.setBackgroundResource(Utils.getResourceId(this,
					"wm_flash_uc", "drawable"));
		} else {
			welLinearLayout.setBackgroundResource(Utils.getResourceId(this,
					"wm_flash", "drawable"));
		}
		welDialog.show();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		// 获取对话框当前的参数值
		android.view.WindowManager.LayoutParams p = welDialog.getWindow().getAttributes(); 
		// 宽高设置为屏幕  
		p.width = display.getWidth();
		p.height = display.getHeight();
		welDialog.getWindow().setAttributes(p);
		
		// The delayed task runs on the main thread and closes the splash after 2000 ms whether or
		// not the game is ready.
		new Handler().postDelayed(new Runnable() { // 2秒后隐藏闪屏
            @Override
            public void run() {
            	welDialog.dismiss();
            }
    }, 2000);


		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");

		// The SDKs are started after the splash is shown, so the splash is already on screen while
		// they set up.
		SDKMgr.getInstance().onCreate(this);
		SDKBridge.onCreate(this,savedInstanceState);

	}

	@Override
	protected void onPause() {
		// Pairs with the acquire in onResume; both hooks must stay balanced or the lock count
		// drifts.
		wakeLock.release();
		SDKBridge.onPause(this);
		SDKMgr.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SDKMgr.getInstance().onResume();

		super.onResume();
		wakeLock.acquire();
		SDKBridge.onResume(this);
	}

	@Override
	protected void onDestroy() {
		SDKBridge.onDestroy(this);
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, so no static state such as params
		// carries over into a later launch.
		System.exit(0);//主动退出游戏
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            SDKBridge.doGameExitSdk();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Back is consumed here and never reaches the superclass; the exit flow starts on every
		// back event except the release, so one press triggers it on key-down, and key repeats
		// trigger it again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 返回键
			if (event.getAction() != KeyEvent.ACTION_UP) {
				 SDKBridge.doGameExitSdk();
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Like the hooks below, the event goes to SDKBridge before the superclass handles it.
		SDKBridge.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		SDKBridge.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SDKBridge.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		SDKBridge.onRestart(this);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		SDKBridge.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		SDKBridge.onStop(this);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		SDKBridge.onWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

}
