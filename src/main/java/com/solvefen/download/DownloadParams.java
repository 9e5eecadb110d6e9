/*
 * Serializable holder for the settings of one download: source URL, start position, target
 * directory, the names used for the saved file and for notifications, a rate, and a notification
 * ID. Fields are public, so callers can read or write them directly as well as through the
 * accessors.
 */
package com.solvefen.download;

import java.io.File;
import java.io.Serializable;

public class DownloadParams implements Serializable
{
	
	private static final long serialVersionUID = 8578764260763320162L;

	public int startPos;

	public String url;
	
	public String notifyFileName;

	public String filename;

	/**
	 * Both constructors overwrite this default with their argument.
	 */
	public String packageName = "null";

	public File fileDir;

	public long rate;
	
	public int notificationID;
	
	public static final String NAME = "DownloadParams";
	
	/**
	 * 初始化参数
	 * 
	 * @param startPos
	 *            下载起始位置
	 * @param url
	 *            下载地址
	 * @param downloadFileName
	 *            下载的文件的名字
	 * @param packageName
	 *            包名
	 * @param soFileDir
	 *            下载保存位置
	 */
	public DownloadParams(int startPos, String url,
			String downloadFileName, String packageName,
			File soFileDir)
	{
		this.startPos = startPos;
		this.url = url;
		this.notifyFileName = downloadFileName;
		this.packageName = packageName;
		this.fileDir = soFileDir;
		this.rate = 0;
		// The saved file name starts as the package name, not downloadFileName; setFilename
		// replaces it.
		this.filename = packageName;
	}
	
	/**
	 * Leaves startPos and rate at 0, and notifyFileName and filename null until set.
	 */
	public DownloadParams(String url, String packageName,
			File soFileDir)
	{
		this.url = url;
		this.fileDir = soFileDir;
		this.packageName = packageName;
	}

	public String getFilename()
	{
		return filename;
	}
	
	public int getNotificationID()
	{
		return notificationID;
	}
	
	public long getRate()
	{
		return rate;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
	public void setNotificationID(int id) {
		this.notificationID = id;
	}

	public void setRate(long rate)
	{
		this.rate = rate;
	}
}
