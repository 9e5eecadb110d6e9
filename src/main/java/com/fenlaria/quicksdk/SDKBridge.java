/*
 * Provides static entry points called from Lua through the Cocos2d-x Java bridge, and implements
 * the SDKCallback that carries SDK results back to Lua. Most requests are posted to the Android UI
 * thread and forwarded to the SDKManager singleton. Results are posted to the Cocos GL thread and
 * delivered by calling named global Lua functions with one string argument. File downloads run on
 * their own thread and report through doFileDownloadedCallback. Lifecycle methods are forwarded
 * synchronously.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenlaria.plane.sdkmgr.SDKMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBridge implements SDKCallback
{
	/**
	 * 调用SDK登录
	 */
	public static void doLogin()
	{
		Log.e("bridge tag=======","调用登录接口doLogin");
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// A fresh SDKBridge instance receives the result, and its onLoginCallback hands
				// the data to Lua on the GL thread.
				SDKManager.getInstance().doLogin(new SDKBridge());
			}
		});
	}

	//检测是否实名认证
	public static int doCheckIsRealName(){
		// Reduces the reported age to a flag: any positive age gives 1 and zero or negative gives
		// 0. For example, 18 gives 1 and 0 gives 0.
		int age = SDKManager.getInstance().doCheckIsRealName();

		if(age > 0)
			return 1;

		return 0;
	}

	//获取实名认证年龄
	public static int doGetUserAge(){
		return SDKManager.getInstance().doGetUserAge();
	}

	//打开实名认证页面
	public static void openRealNamePage()
	{
		// Unlike the other requests, this one is posted to the GL thread rather than the UI
		// thread.
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().openRealNamePage();
			}
		});

	}

	public static String getAPKVersionCode()
	{
		return SDKManager.getInstance().getAPKVersionCode();
	}

	//显示绑定手机UI
	public static void showBindPhoneView(){
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().showBindPhoneView();
			}
		});

	}

	//检查手机绑定
	public static void checkBindPhone(){
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().checkBindPhone();
			}
		});
	}

	/**
	 * 注销账号
	 */
	public static void doLogout()
	{
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doLogout();
			}
		});
	}
	
	public static void doReLogin()
	{
		Log.e("bridge tag=======","调用重登接口doReLogin");
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doReLogin(new SDKBridge());
			}
		});
	}

	public static void doCopy(final String content){
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doCopy(content);
			}
		});
	}
	
	/*
	 *  付费相关接口
	 * @param type 支付类型
	 * @param money:需要支付的金额
	 * @param data:附加信息
	 * @param orderId:游戏订单编号
	 */
	public static void doRealPay(final int type,final float money,final String data,final String orderId)
	{
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doRealPay(type,money,data,orderId);
			}
		});

	}
	
	/*
	 * 提交游戏数据
	 */
	public static void doSubmitData(final int type,final String data)
	{
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doSubmitData(type, data);
			}
		});
	
	}

	public static void doOpenSmrz(final int _type,final String _url){
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().doOpenSmrz(_type, _url);
			}
		});
	}

	/**
	 * Runs on the calling thread so that its result can be returned. A result of 0 also queues the
	 * SDK exit dialog on the UI thread, while the caller still receives 0 at once.
	 */
	public static int doExitGame()
	{
		int result = SDKManager.getInstance().doExitGame();

		if(result == 0)
		{
			SDKBridge.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					SDKManager.getInstance().showSdkExitDialog();
				}
			});
		}

		return result;
	}

	//设置时间
	public static void setAlterTime(int beginTime,int endTime,int mdrState)
	{
		// Stores the three values in the default shared preferences under startTime, endTime and
		// mdrState. commit writes them before returning.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SDKMgr.getContext()).edit();//获取编辑器
		editor.putInt("startTime", beginTime);
		editor.putInt("endTime", endTime);
		editor.putInt("mdrState", mdrState);
		editor.commit();
	}

	public static void clearWhenLeft()
	{
		SDKManager.getInstance().onDoRelease();
	}

	public static void finishGameOnInitFail()
	{
		SDKBridge.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SDKManager.getInstance().finishGame();
			}
		});

	}
	
	public static void setHttpAddress(String _header)
	{
		SDKManager.getInstance().setHttpAddress(_header);
	}

	/**
	 * Downloads one URL on a new thread, using _tout as both the connect and read timeout in
	 * milliseconds. On success, Lua gets _index. On a non-200 response or any exception, it gets
	 * -1000 instead. _savePath is passed in every case.
	 */
	public static void doSingleFileDownload(final String _downloadUrl, final int _tout, final String _savePath, final int _index)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(_downloadUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(_tout);
					con.setReadTimeout(_tout);
					con.connect();
					if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
						InputStream in     = con.getInputStream();
						// Writes to a .tmp sibling and renames it only after the whole body is
						// copied. For example, a/b.png is first written as a/b.png.tmp.
						File        tmpwri = new File(_savePath+".tmp");
						// Creates any missing parent directories so that createNewFile can
						// succeed.
						if (!tmpwri.getParentFile().exists()) {
							tmpwri.getParentFile().mkdirs();
						}
						// Removes a leftover temp file from an earlier attempt before writing.
						if (tmpwri.exists()) {
							tmpwri.delete();
						}
						tmpwri.createNewFile();
						FileOutputStream out = new FileOutputStream(tmpwri);
						byte[] buffer = new byte[1024];
						int    len    = -1;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ( ( len=in.read(buffer) )!=-1) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.flush();
						out.close();
						tmpwri.renameTo(new File(_savePath));

						doFileDownloadedCallback(_savePath, _index);
						return;
					}
					// Reached only when the response code was not 200.
					doFileDownloadedCallback(_savePath, -1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					doFileDownloadedCallback(_savePath, -1000);
				}
			}
		}).start();
	}

	//////////////////////////////内部实现//////////////////////////////
	private static void runOnGLThread(Runnable r)
	{
		((Cocos2dxActivity)SDKManager.getContext()).runOnGLThread(r);
	}

	/**
	 * Posts to the UI thread of the activity from SDKMgr.getContext(), whereas runOnGLThread uses
	 * SDKManager.getContext() cast to Cocos2dxActivity. Both need a live activity.
	 */
	private static void runOnUIThread(Runnable r)
	{
		SDKMgr.getContext().runOnUiThread(r);
	}

	/**
	 * This method and callbackBindPhoneResultData call the same Lua function,
	 * onSuccessVerifyPhone. The two failure methods share onFailureVerifyPhone the same way, so
	 * Lua cannot tell the source by function name.
	 */
	public static void callbackBindPhoneData(final String _state){
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSuccessVerifyPhone", _state);
			}
		});

	}

	public static void callbackBindPhoneDataFailure(final String _state){
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onFailureVerifyPhone", _state);
			}
		});

	}

	public static void callbackBindPhoneResultData(final String _state){
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSuccessVerifyPhone", _state);
			}
		});

	}

	public static void callbackBindPhoneResultDataFailure(final String _state){
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onFailureVerifyPhone", _state);
			}
		});

	}
	/**
	 * Sends Lua a JSON string with the keys filepath and fileindex, such as filepath a/b.png with
	 * fileindex 3. fileindex is -1000 when the download failed. A JSON error is only printed, and
	 * Lua then gets no call.
	 */
	public static void doFileDownloadedCallback(final String _filePath, final int _index)
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("filepath", _filePath);
					jsonObject.put("fileindex", _index);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onFileDownloadedCallback", jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Passes the SDK login data to onSDKLoginSuccessNew unchanged, on the GL thread.
	 */
	@Override
	public void onLoginCallback(final String data)
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.e("airfight","on login success");
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLoginSuccessNew", data);
			}
		});
	}

	/**
	 * Lua receives the fixed string nodata, with no failure details.
	 */
	public static void onInitFailCallBack()
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("showSDKInitFailDlg", "nodata");
			}
		});
	}

	/**
	 * The state is sent as its decimal string, for example 2 becomes "2".
	 */
	public static void onInitSDKStateCallBack(final int nState)
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("endInitSDK", ""+nState);
			}
		});
	}
		
	/**
	 * Passes the new account data to Lua unchanged.
	 */
	@Override
	public void onChangeAccountCallback(final String data)
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKChangeAccountSuccessNew", data);
			}
		});
	}
	
	@Override
	public void onLogoutCallback()
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.e("airfight", "on logout success");
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLogoutSuccess", "nodata");
			}
		});
	}
	
	/**
	 * Sends the fixed text "pay done" and carries no order or result details.
	 */
	@Override
	public void onPayCallback()
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKPayDone", "pay done");
			}
		});
	}
	
	/**
	 * Tells Lua the SDK has confirmed exit, with the fixed argument "exit".
	 */
	@Override
	public void onExitGameCallback()
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkExitGame", "exit");
			}
		});
	}

	// 开始游戏之前要调用的函数
	public static void onCreate(Activity context, Bundle savedInstanceState)
	{
		// This method and the lifecycle forwards below call SDKManager directly on the caller's
		// thread, without posting to the UI or GL thread.
		SDKManager.getInstance().onCreate(context, savedInstanceState);
	}

	public static void doGameExitSdk()
	{
		// Asks Lua to show the game's own exit dialog, used when the SDK does not supply one.
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("showExitDialog", "gameExit");
			}
		});
	}

	/**
	 * Wraps the age as a JSON string value, so "18" becomes {"age":"18"} before it goes to
	 * onSDKRealNameAuthSuccess.
	 */
	public static void onAgeCallback(final String _age)
	{
		SDKBridge.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("age", _age);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKRealNameAuthSuccess", jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	// 获取游戏包中相应key对应的内容
	public static String getPackageData(String key)
	{
		// Reads the value through Utils, using the activity returned by SDKManager.getContext().
		return Utils.getPackageData(SDKManager.getContext(), key);
	}

	// 开始游戏之后要调用的函数
	public static void onStart(Activity context)
	{
		SDKManager.getInstance().onStart(context);
	}

	// 暂停游戏之后要调用的函数
	public static void onStop(Activity context)
	{
		SDKManager.getInstance().onStop(context);
	}
	
	// 重新开始游戏之后要调用的函数
	public static void onResume(Activity context)
	{
		SDKManager.getInstance().onResume(context);
	}
	
	// 暂停游戏时要调用的函数
	public static void onPause(Activity context)
	{
		SDKManager.getInstance().onPause(context);
	}
	
	// 重新开始游戏之后要调用的函数
	public static void onRestart(Activity context)
	{
		SDKManager.getInstance().onRestart(context);
	}
	
	// 切断游戏之后要调用的函数
	public static void onDestroy(Activity context)
	{
		SDKManager.getInstance().onDestroy(context);
	}
	
	// Activity收到新的Intent时调用
	public static void onNewIntent(Activity activity, Intent intent)
	{
		SDKManager.getInstance().onNewIntent(activity, intent);
	}

	// 配置修改后引起的方法
	public static void onConfigurationChanged(Configuration newConfig)
	{
		SDKManager.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus)
	{
		SDKManager.getInstance().onWindowFocusChanged(activity, hasFocus);
	}

	/**
	 * Passes the activity result to SDKManager unchanged, so SDK screens started for a result can
	 * handle it.
	 */
	public static void onActivityResult(Activity instance, int requestCode, int resultCode, Intent data)
	{
		SDKManager.getInstance().onActivityResult(instance, requestCode, resultCode, data);
	}
}
