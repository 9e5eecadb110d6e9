/*
 * A screen-less activity that acts on one request per launch: the mode in EXTRA_MODE picks
 * resuming, installing or starting a download, and the request's details arrive as a serialized
 * DownloadParams under "DownloadParams". Every mode branch hands work to the DownloadManager
 * singleton or the system installer, then finishes at once. Between onResume and onPause the
 * activity is registered as the manager's UI callback, so only then can the download thread reach
 * onApkExist and raise the install-or-delete dialog.
 */
package com.solvefen.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlaria.plane.sdkmgr.Utils;

import java.io.File;
import java.util.List;

/**
 * 下载辅助类,处理"继续下载、直接安装、下载"
 */
public final class DownloadActivity extends Activity implements Runnable, DownloadManager.IUiCallBack {

	/**
	 * These values are matched in onCreate and are also put into intents built by DownloadManager,
	 * so renaming one means changing both sides.
	 */
	public static final String ACTION_REDOWNLOAD = "redownload";
	public static final String ACTION_INSTALL = "install";
	public static final String ACTION_DOWNLOAD = "download";

	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_SHOWPOINTS = "showPoints";

	private List<ApplicationInfo> mApplicationInfos = null;
	/**
	 * Keyed by package name with a boolean value and opened only in onCreate, so
	 * haveInstalledBefor must not be called before onCreate has run.
	 */
	public SharedPreferences sharedPreferences; // 记录安装历史

	/**
	 * Mode 644 gives the owner read and write and everyone else read. This makes the APK readable
	 * outside the app before the activity relaunches itself in install mode with the task's
	 * params.
	 */
	private void install(DownloadManager.DownloadTask task, File apkFile) {
		DownloadManager.setFileMode(apkFile, "644");
		Intent i = new Intent(this, DownloadActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXTRA_MODE, ACTION_INSTALL);
		i.putExtra("DownloadParams", task.getDownloadParams());
		startActivity(i);
	}

	/**
	 * An unrecorded package reads as false.
	 */
	protected boolean haveInstalledBefor(String packageName) {
		return sharedPreferences.getBoolean(packageName, false); // 获取是否安装过此程序
	}

	@Override
	public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile) {
		// The download worker thread calls this, so the dialog has to be built and shown on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("该程序安装文件已存在于" + Utils.getDownloadPath() + "目录下，您可以直接安装或删除安装包！");
				builder.setPositiveButton("直接安装", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						install(task, apkFile);
					}
				});
				builder.setNeutralButton("删除安装包", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With the finished file gone, the next download of this package finds no
						// complete copy and goes through the temporary file again.
						apkFile.delete();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				// The back key cannot dismiss the dialog, so one of the three buttons must be
				// chosen.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it takes effect.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("applist_" + getPackageName(), Context.MODE_PRIVATE);
		String mode = getIntent().getStringExtra(EXTRA_MODE);
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals(ACTION_REDOWNLOAD)) {
				DownloadParams downloadParams = (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
				// This seeds the resume offset from any existing file, e.g. a 3,145,728-byte file
				// gives startPos 3145728. DownloadTask.run later recomputes the offset from the
				// length of its own temporary file.
				File apkFile = new File(downloadParams.fileDir, downloadParams.getFilename() + ".apk");
				int startPos = 0;
				if (apkFile.exists()) {
					startPos = (int) apkFile.length();
				}
				downloadParams.startPos = startPos;
				// When offline, the interrupted-download notification is rebuilt here and points
				// back to this activity in redownload mode, so tapping it retries.
				if (DownloadManager.isConnect(this)) { // 当前网络是好的
					DownloadManager.getInstanse(this).download(this, downloadParams, null);
				} else {
					Notification notification = new Notification(android.R.drawable.stat_sys_download, "正在下载...", 0);
					// The elapsed-realtime millisecond count, cut to int, gives a new ID on each
					// attempt, so this posts a new notification instead of replacing the old one.
					downloadParams.setNotificationID((int) SystemClock.elapsedRealtime());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.icon = android.R.drawable.stat_sys_download_done;
					Intent notifyIntent = new Intent(this, DownloadActivity.class);
					notifyIntent.putExtra(EXTRA_MODE, ACTION_REDOWNLOAD);
					notifyIntent.putExtra("DownloadParams", downloadParams);
					notification.tickerText = "下载中断,已下载:" + downloadParams.getRate() + "%...点击续传";
					// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching
					// pending intent, so the latest params win.
					notification.contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(downloadParams.getNotificationID(), notification);
					Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
				}
				// Each recognised mode ends by finishing, because the activity sets no content
				// view.
				finish();
				return;
			}
			if (mode.equals(ACTION_INSTALL)) {
				DownloadParams downloadParams = (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
				Uri apkUri = Uri.fromFile(new File(downloadParams.fileDir, downloadParams.getFilename()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				return;
			}
			if (mode.equals(ACTION_DOWNLOAD)) {
				DownloadParams downloadParams = (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
				// Any fileDir in the incoming params is overwritten: the "download" folder on
				// external storage when it is mounted, otherwise the app cache directory.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downloadParams.fileDir = new File(Environment.getExternalStorageDirectory(), "download");
				} else {
					downloadParams.fileDir = getCacheDir();
				}
				DownloadManager.getInstanse(this).download(this, downloadParams, null);
				finish();
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callback here, paired with onResume, keeps the manager from calling into a
		// paused activity.
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	@Override
	public void run() {
	}
}
