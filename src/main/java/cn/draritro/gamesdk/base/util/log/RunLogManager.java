/*
 * Collects SDK run-log entries in a shared in-memory queue and uploads them in batches through the
 * data SDK plugin, with a timed upload when the queue sits idle. putLogSdk appends entries and
 * flushes the queue once it holds more than eleven; every flush goes through postLogs, which
 * stamps the send time and starts the background worker on first use. The worker wakes each second
 * and flushes whatever is queued once more than five seconds have passed since the last send. Both
 * paths hold the class monitor while copying and clearing the queue, and setContext must be called
 * first because recording, sending and the worker loop all need a non-null context.
 */
package cn.draritro.gamesdk.base.util.log;

import android.content.Context;
import android.util.Log;

import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.gamesdk.base.Version;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.track.ActionIDUtils;
import cn.draritro.gamesdk.base.track.SessionIDUtils;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RunLogManager {

	/**
	 * Shared by putLogSdk and the worker thread; each flush copies it and then clears it, so later
	 * entries start a fresh batch.
	 */
	static List<RunLogJson> logQueue = new ArrayList<>();
	private static Context context;

	public static void setContext(Context context){
        RunLogManager.context = context;
    }

	/**
	 * With 12 entries already queued, the 13th call sends those 12 and then queues its own entry,
	 * so the entry that triggers a flush always waits for the next batch. Nothing is recorded
	 * while context is null, and no size-based flush happens while the plugin instance is null, so
	 * the queue keeps growing until the worker or a later call sends it.
	 */
	public synchronized static void putLogSdk(String className, LogMode logMode, String content,
			String requestLabel) {
		if (context != null) {
			content = className + "-->" + content;
			if (Logger.DEBUG) {
				Log.d("RunLogManager", content);
			}
			if (logQueue != null) {
				if (logQueue.size() > 11 && DataSdkPluginSdk.getInstance() != null) {
					List<RunLogJson> logs = new ArrayList<>(logQueue);
					logQueue.clear();
					postLogs(logs);
				}
				logQueue.add(buildLogJson(logMode, content, requestLabel));
			}
		}
	}

	/**
	 * Time of the last send, or of the last idle check that found the queue empty; the worker
	 * measures its five-second window from this value.
	 */
	private static long lastCheckTime;
	private static boolean workerRunning;

	/**
	 * Sends a single entry at once as its own batch, bypassing the queue and the worker, and does
	 * nothing when the plugin instance is null.
	 */
	public static void putLogSdkV1(String className, LogMode logMode, String content,
							   String requestLabel){
		if(DataSdkPluginSdk.getInstance() != null){
			List<RunLogJson> list = new ArrayList<>();
			list.add(buildLogJson(logMode, className + "-->" + content, requestLabel));
			DataSdkPluginSdk.getInstance().postFuseRunLog(context, "sdk_process_log_text", RunLog.toJsonObject(buildRunLog(list)));
		}
	}


	private static void postLogs(List<RunLogJson> logs) {
		if (context != null) {
			// Stamped before sending so the worker's idle check does not fire again right after
			// this batch.
			lastCheckTime = System.currentTimeMillis();
			if (!workerRunning) {
				startLogThread();
			}
			Log.d("RunLogManager", "发送数据..." + lastCheckTime + ", 数据条数："
					+ logs.size());
			if(DataSdkPluginSdk.getInstance() != null){
				DataSdkPluginSdk.getInstance().postFuseRunLogV2(context, "sdk_process_log_text", RunLog.toJsonObject(buildRunLog(logs)), null);
			}
		}
	}

	// Background loop that flushes queued logs when nothing was sent for more than 5 seconds
	private synchronized static void startLogThread() {
		// Checked again under the class lock so two callers of postLogs cannot each start a
		// worker.
		if (!workerRunning) {
			workerRunning = true;
			ThreadManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// When context or the queue becomes null the loop ends and workerRunning is
					// cleared, letting a later postLogs start a new worker.
					while (context != null && logQueue != null) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// Sits in finally so the idle check still runs after an interrupted
							// sleep.
							if (System.currentTimeMillis() - lastCheckTime > 5 * 1000) {
								Log.d("RunLogManager", "大于5秒检查日志数量，剩余条数："
										+ logQueue.size() + "，线程名："
										+ Thread.currentThread().getName());
								// putLogSdk may add or send on another thread meanwhile
								synchronized (RunLogManager.class) {
									if (logQueue.size() > 0) {
										List<RunLogJson> logs = new ArrayList<>(
												logQueue);
										logQueue.clear();
										postLogs(logs);
									} else {
										// Restarts the window, so an empty queue is checked again
										// only after another five seconds.
										lastCheckTime = System.currentTimeMillis();
									}
								}
							}
						}
					}
					workerRunning = false;
				}
			});

		}
	}

	/**
	 * Every batch carries the same device, user and game fields; the entries themselves are
	 * serialized into one JSON array string stored in log_json.
	 */
	private static RunLog buildRunLog(List<RunLogJson> logs){
		RunLog log = new RunLog();
		log.pn = "sdk_process_log_text";
		log.utma = CommonParamMap.get("utma").toString();
		log.imei = CommonParamMap.get("imei").toString();
		log.user_id = CommonBackLoginInfo.getInstance().userId;
		log.tkid = CommonParamMap.get("tkid").toString();
		log.game_id = CommonParamMap.get("game_id").toString();
		log.package_id = CommonParamMap.get("package_id").toString();
		log.channel_id = MetaDataUtil.getPlatformChannelId(context)+"";
		log.service=0;
		JSONArray array = new JSONArray();
		for(int i = 0; i < logs.size(); i++){
			array.put(RunLogJson.toJsonObject(logs.get(i)));
		}
		log.log_json = array.toString();
		return log;
	}

    private static RunLogJson buildLogJson(LogMode logMode, String content, String requestLabel){
        RunLogJson logJson = new RunLogJson();
		logJson.trace_id = SessionIDUtils.getSessionID();
        logJson.user_id = CommonBackLoginInfo.getInstance().userId;
		logJson.utma = CommonParamMap.get("utma").toString();

        // log_label is the LogMode constant's name in lower case and stays unset for NONE.
        if(logMode != LogMode.NONE){
            logJson.log_label = logMode.toString().toLowerCase();
        }
        logJson.request_label = requestLabel;
        logJson.content = content;
        logJson.client_ts = System.currentTimeMillis();
        logJson.common_version = Version.FUSE_VERSION_NAME;
        // platform_version is optional and copied only when the key is present.
        if(CommonParamMap.containsKey("platform_version")){
			logJson.platform_version = CommonParamMap.get("platform_version").toString();
		}
        logJson.app_version = CommonParamMap.get("game_version").toString();
		logJson.action_id = ActionIDUtils.getActionID();
        return logJson;
    }

	public static String getRequestLabel(String url){
		String requestLabel = null;
		try{
			if(url.contains("http:") || url.contains("https:")){
				if(!url.contains("ac=")){
					requestLabel = url.split(".com")[1];
				}else{
					String temp = url.split("\\?")[1];
					requestLabel = temp.substring(0, temp.indexOf("&"))+"&"+temp.split("&")[1];
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return requestLabel;
	}
}
