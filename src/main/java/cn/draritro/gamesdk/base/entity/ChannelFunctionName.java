/*
 * Defines the text names of channel entry points: app and SDK setup, login and account switch,
 * payment and order id, exit and personal views, role events, Activity lifecycle callbacks and two
 * extension hooks. Each value equals its own field name, so a name can be matched as plain text.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * The fields are static but not final, so any code can reassign a name at runtime; the values
 * written here are only the starting ones.
 */
public class ChannelFunctionName {	
	public static String initApplication = "initApplication";
	public static String attachBaseContext = "attachBaseContext";
	public static String init = "init";
	public static String login = "login";
	public static String reLogin = "reLogin"; //切换账号
	public static String charge = "charge";
	public static String getOrderId = "getOrderId";
	public static String getChannelName = "getChannelName";
	public static String getChannelVersion = "getChannelVersion";
	public static String showExitView = "showExitView";
	public static String hasExitView = "hasExitView";
	
	public static String initWelcomeActivity = "initWelcomeActivity"; 
	public static String roleLogin = "roleLogin"; 
	public static String roleCreate = "roleCreate"; 
	public static String roleLevelUpdate = "roleLevelUpdate"; 
	public static String showPersonView = "showPersonView";
	//生命周期函数
	public static String onStart = "onStart";
	public static String onResume = "onResume";
	public static String onRestart = "onRestart";
	public static String onPause = "onPause";
	public static String onStop = "onStop";
	public static String onNewIntent = "onNewIntent";
	public static String onActivityResult = "onActivityResult";
	public static String onDestroy = "onDestroy";
	public static String onWindowFocusChanged = "onWindowFocusChanged";
	public static String onConfigurationChanged = "onConfigurationChanged";
	public static String onRequestPermissionsResult = "onRequestPermissionsResult";

	public static String extendFunctionExecute = "extendFunctionExecute";
	public static String setFuseWxApi = "setFuseWxApi";
}
