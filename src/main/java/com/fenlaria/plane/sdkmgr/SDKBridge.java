/*
 * Static entry points, taking no Context, through which the game side reaches the Android layer.
 * Each call uses the Activity stored by SDKMgr, so SDKMgr.onCreate must have run and release must
 * not have. The calls forward to Utils for manifest and device values and to AlertService for
 * reminders. Others start ActivityWeb with a url extra, list asset or directory entries, and
 * append to a log file on external storage.
 */
package com.fenlaria.plane.sdkmgr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.fenlaria.airfight.ActivityWeb;
import com.fenlaria.plane.AlertService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SDKBridge {
	public static float getFloat(String key) {
		return Utils.getFloat(SDKMgr.getContext(), key);
	}
	
	public static int getAPKVersion() {
		return Utils.getAPKVersion(SDKMgr.getContext());
	}
	
	public static int getInt(String key) {
		return Utils.getInt(SDKMgr.getContext(), key);
	}

	public static String getString(String key) {
		return Utils.getString(SDKMgr.getContext(), key);
	}
	
	public static void cancelAllAlert(String arrayType){
		AlertService.cancelAllAlert(SDKMgr.getContext(), arrayType);
	}
	
	public static void startAllAlert(String array){
		AlertService.startAllAlert(SDKMgr.getContext(), array);
	}

	// 打开一个网页
	public static void openWebView(String url) {
		Intent tmpWebViewIntent = new Intent(SDKMgr.getContext(), ActivityWeb.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        
        tmpWebViewIntent.putExtras(extras);
        SDKMgr.getContext().startActivity(tmpWebViewIntent);
	}

	public static void clearWhenLeft() {
		Log.e("5555","clearWhenLeft============================");
	}
	
	/**
	 * 1:assets中的文件; 其他:指定目录中的文件
	 * @param nType
	 * @param path
	 * @param extName
	 * @return
	 */
	public static String getAllFileNames(int nType, String path, String extName)
	{
		String fileNameList = "";
		
		try {
			if (nType == 1) {
				String[] fileNames = SDKMgr.getContext().getResources().getAssets().list(path);
				if (fileNames != null) {
					for(int i=0; i<fileNames.length; i++) {
						// "__all" keeps every entry with its tag. Any other extName keeps names
						// containing it anywhere, always tagged 0, so ".png" also matches
						// "a.png.bak".
						if (extName.equals("__all")) {
							if(fileNames[i].contains(".")) {
								fileNameList = fileNameList + "1@" + fileNames[i] + ";";
							} else {
								fileNameList = fileNameList + "0@" + fileNames[i] + ";";
							}
						} else if (fileNames[i].contains(extName)) {
							fileNameList = fileNameList + "0@" + fileNames[i] + ";";
						}
					}
				} 
			}else {
				File home = new File(path);
				 if (home.isDirectory()) {
					File[] listFiles = home.listFiles();
					if (listFiles != null) {
						for (int i = 0; i < listFiles.length; i++) {
							File file = listFiles[i];
							String curPathName = file.getName();
							if (extName.equals("__all")) {
								if (file.isDirectory()) {
									fileNameList = fileNameList + "1@" + curPathName + ";";
								} else {
									fileNameList = fileNameList + "0@" + curPathName + ";";									
								}
							} else if (curPathName.contains(extName)) {
								fileNameList = fileNameList + "0@" + curPathName + ";";
							}
						}
					}
				 }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileNameList;
	}
	
	/**
	 * 输出文本到.airfightDownLoad/airfight.log
	 * @param text
	 */
	public static int printLogToFile(String text) {
		// Returns 0 for empty text, 1 after appending, 2 after trimming and rewriting, and 102
		// when a file step throws.
		int nResult = -1;
		if (text.length() <= 0) {
			return 0;
		}
		String downPath = Environment.getExternalStorageDirectory().getPath() + "/." + "airfightDownLoad";
		File fileRoot = new File(downPath);
		if(!fileRoot.exists())
		{
			fileRoot.mkdirs();
		}
		File file = new File(fileRoot.getAbsolutePath() + "/airfight.log");
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			long len = file.length();
			// 日志超过1MB时只保留后半部分
			if(len >= 1024*1024) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				String line = reader.readLine();
				while(line != null)
				{
					// readLine drops line endings, so the rewritten file uses \n throughout.
					sb.append(line).append("\n");
					line = reader.readLine();
				}
				reader.close();
				String srcText = sb.toString();
				if(srcText.length() > 0) {
					// The cut is by character count and can fall mid-line: 1,200,000 characters
					// keep the last 600,000 before text is appended.
					srcText = srcText.substring(srcText.length()/2);
				}
				srcText += text + "\n";
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(srcText.getBytes());
				fos.close();
				nResult = 2;
			} else {
				BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
				writer.write(text + "\n");
				writer.flush();
				writer.close();
				nResult = 1;
			}
		} catch(Exception e) {
			e.printStackTrace();
			nResult = 102;
		}
		return nResult;
	}

}
