/*
 * Runs background downloads, one thread per package name, tracked in taskMap from download() until
 * completed() or the already-exists path removes them. A DownloadTask first probes the URL without
 * redirects to find a Location, then requests again with redirects to learn the file name and
 * length. It then sends a ranged GET that writes into a ".tmp" file through RandomAccessFile,
 * reports throttled progress and copies the finished file to its final name. On completion it
 * either launches DownloadActivity in install mode or prepares a resume notification that reopens
 * it in redownload mode. Progress goes through RefreshHandler to whichever IUiCallBack is
 * registered. On the three listed wap connection types, every request goes through a fixed HTTP
 * proxy.
 */
package com.solvefen.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载管理器<br>
 * 
 * 开子线程下载,下载UI由 {@link com.solvefen.download.DownloadActivity} 接管
 */
public final class DownloadManager implements RefreshHandler.IRefreshListener {
	/**
	 * Fields are copied from DownloadParams in the constructor, and run executes on the thread
	 * started by download(). rate, fileSize and received are public so UI code can read progress.
	 */
	public class DownloadTask implements Runnable {
		/**
		 * A null file means failure: the notification is set up to reopen DownloadActivity in
		 * redownload mode with the current params and the rate reached. A non-null file is made
		 * world-readable, handed to DownloadActivity in install mode, and its progress
		 * notification is cancelled. The task leaves taskMap first, so the same package can be
		 * downloaded again.
		 */
		private void completed(File apkFile) {
			mRefreshHandler.postRefreshRequst();
			taskMap.remove(packageName);
			if (iDownloadLinstener != null)
				iDownloadLinstener.onDownloadCompleted(url, apkFile);
			if (apkFile == null) {
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.defaults = Notification.DEFAULT_SOUND; // 默认的铃声
				mNotification.icon = android.R.drawable.stat_sys_download_done;
				Intent i = new Intent(appContext, DownloadActivity.class);
				i.putExtra(DownloadActivity.EXTRA_MODE, DownloadActivity.ACTION_REDOWNLOAD);
				i.putExtra("DownloadParams", downloadParams);
				mNotification.tickerText = "下载中断,已下载:" + rate + "%...点击续传";
				mNotification.contentIntent = PendingIntent.getActivity(appContext, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mRefreshHandler.postRefreshRequst();
			} else {
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.defaults = Notification.DEFAULT_SOUND; // 默认的铃声
				mNotification.icon = android.R.drawable.stat_sys_download_done;
				DownloadManager.setFileMode(apkFile, "644");
				Intent i = new Intent(appContext, DownloadActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(DownloadActivity.EXTRA_MODE, DownloadActivity.ACTION_INSTALL);
				i.putExtra("DownloadParams", downloadParams);
				appContext.startActivity(i);
				notificationManager.cancel(downloadParams.getNotificationID());
			}
		}

		private HttpResponse connect(String url, boolean redirect) {
			HttpResponse httpResponse = null;
			if (!isCmwap(appContext)) {// 使用用户的网络
				url = url.replaceAll(" ", "%20");
				try {
					// 请求超时
					BasicHttpParams basicHttpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20 * 1000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
					HttpGet httpGet = new HttpGet(url);
					DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
					HttpClientParams.setRedirecting(basicHttpParams, redirect);
					httpResponse = client.execute(httpGet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// 联通或者是移动的wap网络
				try {
					URL urlObj = new URL(url);
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
					String uristr = url.replaceFirst("https://" + urlObj.getHost(), "");
					HttpGet request = new HttpGet(uristr);
					// 请求超时
					BasicHttpParams basicHttpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15 * 1000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
					DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpClientParams.setRedirecting(basicHttpParams, redirect);
					httpResponse = client.execute(target, request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return httpResponse;
		}

		private IDownloadLinstener iDownloadLinstener;
		private Notification mNotification;

		/**
		 * A fresh notification ID is taken from elapsed realtime. rate and received start from the
		 * params, so a resumed task shows its earlier progress. fileName holds the package name
		 * until run resolves the real name.
		 */
		public DownloadTask(DownloadParams downloadParams, IDownloadLinstener iDownloadLinstener) {
			this.iDownloadLinstener = iDownloadLinstener;

			mNotification = new Notification(android.R.drawable.stat_sys_download, "正在下载...", 0);
			downloadParams.setNotificationID((int) SystemClock.elapsedRealtime());
			rate = downloadParams.getRate();
			fileSize = 0;
			this.downloadParams = downloadParams;
			url = downloadParams.url;
			packageName = downloadParams.packageName;
			notifyFileName = downloadParams.notifyFileName;
			fileName = downloadParams.packageName;
			fileDir = downloadParams.fileDir;
			startPos = downloadParams.startPos;
			this.received = downloadParams.startPos;
		}

		/**
		 * Percent done in whole numbers, e.g. 512000 of 2048000 gives 25. fileSize is always
		 * positive here because run fails earlier when it is not. Updates are skipped unless the
		 * rate is 100, or at least 1500 ms and 4096 bytes have passed since the last update.
		 */
		private void downloading(long fileReceived, long fileSize) {
			rate = fileReceived * 100 / fileSize;
			downloadParams.setRate(rate);
			if (rate != 100 && (System.currentTimeMillis() - updateTime < 1500 || fileReceived - updateDownloaded < 4096))
				return;
			updateDownloaded = fileReceived;
			updateTime = System.currentTimeMillis();
			Intent intent = new Intent(appContext, Notification.class);
			mNotification.contentIntent = PendingIntent.getActivity(appContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			postNotify();
			mRefreshHandler.postRefreshRequst();
		}

		DownloadParams downloadParams;
		public long rate;
		public long fileSize;
		private String url;
		public String packageName;
		private String notifyFileName;
		public String fileName;
		private File fileDir;
		private int startPos;
		public long received = 0;
		public String message;
		public int point;

		public DownloadParams getDownloadParams() {
			return downloadParams;
		}

		/**
		 * Takes the last URL path segment, e.g. ".../app/game.apk" gives "game.apk". Any query
		 * string stays attached. If that is blank, it uses everything after "filename=" in the
		 * content-disposition header. Failing both, it uses a random UUID plus ".tmp".
		 */
		public String getFileName(String url, HttpResponse response) {
			String filename = baseName(url.substring(url.lastIndexOf('/') + 1));
			if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
				org.apache.http.Header contentHeader = response.getFirstHeader("content-disposition");
				if (contentHeader != null) {
					Matcher matcher = Pattern.compile(".*filename=(.*)").matcher(contentHeader.getValue());
					if (matcher.find()) {
						String name = baseName(matcher.group(1));
						if (!"".equals(name.trim()))
							return name;
					}
				}
				filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
			}
			return filename;
		}

		/**
		 * Keeps the text after the last '/' or '\\', e.g. "a/b\\c.apk" gives "c.apk". "." and ".."
		 * become empty, so the caller falls back to other sources.
		 */
		private String baseName(String name) {
			String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			if (".".equals(base.trim()) || "..".equals(base.trim()))
				return "";
			return base;
		}

		private long updateTime;
		private long updateDownloaded;

		private void postNotify() {
			mUiHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		/**
		 * Resetting the throttle baseline means the first progress update waits until 1500 ms and
		 * 4096 bytes have passed.
		 */
		private void start() {
			if (iDownloadLinstener != null)
				iDownloadLinstener.onStartDownload(url);
			updateTime = System.currentTimeMillis();
			updateDownloaded = 0;
			Intent intent = new Intent(appContext, Notification.class);
			mNotification.contentIntent = PendingIntent.getActivity(appContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			postNotify();
			mRefreshHandler.postRefreshRequst();
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			start();
			HttpResponse httpResponse = null;
			HttpClient client;
			try {
				// 如果网络是wap的情况下，先通过百度建立tcp连接，再继续执行程序
				if (isCmwap(appContext)) {// 联通或者是移动的wap网络
					URL urlObj = new URL("https://wap.baidu.com/");
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(urlObj.getHost(), urlObj.getPort(), "http");
					String uristr = "https://wap.baidu.com/".replaceFirst("https://" + urlObj.getHost(), "");
					HttpGet request = new HttpGet(uristr);
					// 请求超时
					BasicHttpParams basicHttpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15 * 1000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
					client = new DefaultHttpClient(basicHttpParams);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpClientParams.setRedirecting(basicHttpParams, false);
					httpResponse = client.execute(target, request);// 建立tcp连接
				}

				String realUrl = url;
				// 获取文件名 先不自己进行跳转
				httpResponse = connect(realUrl, false);
				// 判断跳转
				if (httpResponse != null && httpResponse.getStatusLine() != null) {
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode < 400) {// <400
						org.apache.http.Header header = httpResponse.getFirstHeader("location");
						if (header != null) {
							realUrl = header.getValue();// 跳转地址
						}
					}
				}
				// This response supplies the file name and the total length used for the
				// completeness and resume checks.
				httpResponse = connect(realUrl, true);// 自动跳转一下，获取完整名称

				if (httpResponse == null) {
					completed(null);
					return;
				}
				if (httpResponse.getStatusLine() == null) {
					completed(null);
					return;
				}
				if (httpResponse.getStatusLine().getStatusCode() >= 400) {
					completed(null);
					return;
				}
				if (httpResponse.getEntity() == null) {
					completed(null);
					return;
				}
				fileName = getFileName(realUrl, httpResponse);
				downloadParams.setFilename(fileName);
				if (TextUtils.isEmpty(notifyFileName))
					notifyFileName = fileName;
				// An unknown length comes back as -1, which the next check treats as a failure.
				fileSize = httpResponse.getEntity().getContentLength();

				if (fileSize <= 0) {
					completed(null);
					return;
				}

				if (!fileDir.exists())
					fileDir.mkdirs();
				File apkFile = new File(fileDir, fileName);
				// A finished file of exactly the server's size skips the transfer. With a UI
				// registered, the task is removed and its notification cancelled before the UI is
				// asked. Otherwise install starts directly.
				if (apkFile.exists() && apkFile.length() == fileSize) {
					if (mUiCallBack != null) {
						taskMap.remove(packageName);
						notificationManager.cancel(downloadParams.getNotificationID());
						mRefreshHandler.postRefreshRequst();
						mUiCallBack.onApkExist(this, apkFile);
					} else {
						completed(apkFile);
					}
					return;
				}
				// A final file of any other size is discarded. Partial data lives only in the
				// ".tmp" file.
				apkFile.delete();
				File file = new File(fileDir, fileName + ".tmp");
				if (!file.exists()) {
					file.createNewFile();
				} else {
					// A temporary file as long as the whole file or longer cannot be a valid
					// prefix, e.g. 5000 bytes against 4000, so it is emptied and the download
					// restarts at 0.
					if (file.length() >= fileSize) {// 如果临时文件的大小大于或等于文件实际的大小 删除临时文件从新下载
						file.delete();
						file.createNewFile();
					}
				}
				// The resume offset comes from the temporary file, not from
				// downloadParams.startPos.
				startPos = (int) file.length();

				RandomAccessFile oSavedFile = new RandomAccessFile(file, "rw");
				oSavedFile.seek(startPos);// 设置文件位置，按照相应的位置来写
				httpResponse = null;
				if (!isCmwap(appContext)) {// 使用用户的网络
					realUrl = realUrl.replaceAll(" ", "%20");
					try {
						HttpGet httpGet = new HttpGet(realUrl);
						// "bytes=N-" asks for everything from offset N to the end.
						httpGet.addHeader("Range", "bytes=" + startPos + "-");// 告诉服务器从文件的这个位置开始下载
						// 请求超时
						BasicHttpParams basicHttpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15 * 1000);
						// 读取超时
						HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
						client = new DefaultHttpClient(basicHttpParams);
						httpResponse = client.execute(httpGet);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {// 联通或者是移动的wap网络
					try {
						URL urlObj = new URL(realUrl);
						HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
						HttpHost target = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
						String uristr = realUrl.replaceFirst("https://" + urlObj.getHost(), "");
						HttpGet request = new HttpGet(uristr);
						request.addHeader("Range", "bytes=" + startPos + "-");
						// 请求超时
						BasicHttpParams basicHttpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15 * 1000);
						// 读取超时
						HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
						client = new DefaultHttpClient(basicHttpParams);
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						httpResponse = client.execute(target, request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (httpResponse == null) {
					completed(null);
					return;
				}
				if (httpResponse.getStatusLine() == null) {
					completed(null);
					return;
				}
				if (httpResponse.getStatusLine().getStatusCode() >= 400) {
					completed(null);
					return;
				}
				if (httpResponse.getEntity() == null) {
					completed(null);
					return;
				}

				// If the pointer was past the new length, setLength(0) moves it to 0, so the full
				// body is written from the start.
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {// 服务器未按 Range 续传,返回整个文件:从头写
					startPos = 0;
					oSavedFile.setLength(0);
				}
				// received includes bytes already on disk, so the rate covers the whole file. For
				// example, resuming at 1,000,000 of 4,000,000, the first 1024-byte chunk gives 25.
				received = startPos;

				int len;
				byte[] databuf = new byte[1024];
				InputStream inputStream = httpResponse.getEntity().getContent();
				while ((len = inputStream.read(databuf)) > 0) {
					oSavedFile.write(databuf, 0, len);
					received += len;
					downloading(received, fileSize);
				}
				oSavedFile.close();
				inputStream.close();
				// A failed copy goes down the failure path and leaves the temporary file in place.
				completed(moveTo(apkFile, file) ? apkFile : null);// 把临时文件转为正式文件
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			completed(null);
			return;
		}

	}

	/**
	 * Being static and synchronized makes copies from different tasks run one at a time. It
	 * overwrites out, deletes in only after a full copy, and returns false on any I/O error.
	 */
	public static synchronized boolean moveTo(File out, File in) {
		try {
			FileInputStream fis = new FileInputStream(in);
			FileOutputStream fos = new FileOutputStream(out);
			int b = 0;
			byte[] buf = new byte[1024];
			while ((b = fis.read(buf)) != -1) {
				fos.write(buf, 0, b);
			}
			fos.flush();
			fos.close();
			fis.close();
			in.delete();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * onApkExist is called on the download worker thread.
	 */
	public interface IUiCallBack extends RefreshHandler.IRefreshListener {
		void onApkExist(DownloadTask task, File apkFile);
	}

	/**
	 * Both methods run on the download worker thread, and onDownloadCompleted gets null when the
	 * download fails.
	 */
	public interface IDownloadLinstener {
		void onDownloadCompleted(String url, File apkFile);

		void onStartDownload(String url);
	}

	/**
	 * Set lazily by the first download() call and used later by tasks to cancel notifications.
	 */
	public static NotificationManager notificationManager = null;
	private static DownloadManager downloadManager = null;

	private Context appContext;
	/**
	 * A Handler built without a Looper argument binds to the creating thread's Looper, so the
	 * first getInstanse call must come from a thread that has one.
	 */
	private Handler mUiHandler = new Handler();
	private RefreshHandler mRefreshHandler;
	/**
	 * Keyed by package name, which limits each package to one running task.
	 */
	private ConcurrentHashMap<String, DownloadTask> taskMap;
	private IUiCallBack mUiCallBack = null;

	private DownloadManager(Context context) {
		taskMap = new ConcurrentHashMap<String, DownloadTask>();
		mRefreshHandler = new RefreshHandler();
		// Keeping the application context stops the singleton from holding onto an activity.
		appContext = context.getApplicationContext();
		mRefreshHandler.setOnResfreshListener(this);
	}

	/**
	 * The context is used only when the instance is first created.
	 */
	public static DownloadManager getInstanse(Context context) {
		if (downloadManager == null)
			downloadManager = new DownloadManager(context);
		return downloadManager;
	}

	public static boolean isCmwap(Context context) {
		boolean isCmwap = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
			String extra = info.getExtraInfo();
			// Only non-Wi-Fi networks whose extra info is exactly one of these strings take the
			// proxy route.
			if (extra != null && (extra.equals("cmwap") || extra.equals("3gwap") || extra.equals("uniwap"))) {
				isCmwap = true;
			}
		}
		return isCmwap;
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * Runs chmod as a separate process and returns true only when it exits with status 0.
	 */
	public static boolean setFileMode(File Path, String Mode) {
		try {
			String command = "chmod " + Mode + " " + Path.getPath();
			Process proc = Runtime.getRuntime().exec(command);
			if (proc.waitFor() == 0)
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When offline, shows a toast and starts nothing. The task is put into taskMap before its
	 * thread starts, so a repeat call for the same package hits the "already downloading" toast.
	 */
	public void download(Context context, DownloadParams downloadParams, IDownloadLinstener iDownloadLinstener) {
		if (notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!isConnect(context)) {
			Toast.makeText(context, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!taskMap.containsKey(downloadParams.packageName)) {
			DownloadTask downloadTask = new DownloadTask(downloadParams, iDownloadLinstener);
			taskMap.put(downloadParams.packageName, downloadTask);
			new Thread(downloadTask).start();
		} else {
			Toast.makeText(context, "正在下载,请稍侯留意提示", Toast.LENGTH_SHORT).show();
		}
	}

	public DownloadTask getDownloadTask(String key) {
		// Returns null for an unknown key.
		return taskMap.containsKey(key) ? taskMap.get(key) : null;
	}

	public ConcurrentHashMap<String, DownloadTask> getTaskMap() {
		return taskMap;
	}

	public boolean isDownloading(String key) {
		return taskMap.containsKey(key);
	}

	@Override
	public void onRefresh() {
		if (mUiCallBack != null)
			this.mUiCallBack.onRefresh();
	}

	/**
	 * 设置界面回调，传 null 清除
	 * 
	 * @param iUiCallBack 界面回调
	 */
	public void setOnRefreshListener(IUiCallBack iUiCallBack) {
		// The single registered callback also receives onApkExist, and while it is null existing
		// files go straight to install.
		this.mUiCallBack = iUiCallBack;
	}
}
