/*
 * The contract each channel adapter fulfils: init, login, account switch, charge, role reports,
 * the exit and personal-centre screens and onDestroy, plus getters for channel name, version,
 * adult state and user id. Only init receives the callback, so it must run before the other calls
 * for their results to have somewhere to go.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;

/**
 * What every channel adapter offers. ChannelManager drives the one chosen by the platform
 * channel id; results go back through the ImplCallback given to init.
 */
public interface CommonInterface {

	void init(Activity activity, KKKGameInitInfo initInfo, ImplCallback callback);

	/**
	 * loginInfo may be null, and SdkLoginInfo carries no fields.
	 */
	void login(Activity activity, SdkLoginInfo loginInfo);

	//切换账号
	void reLogin(Activity activity, SdkLoginInfo loginInfo);

	void charge(Activity activity, KKKGameChargeInfo chargeInfo);

	boolean hasExitView();

	boolean showExitView(Activity activity);

	String getChannelName();

	String getChannelVersion();

	boolean getAdult(Activity activity);

	void setDebug(boolean isDebug);

	boolean showPersonView(Activity activity);

	/**
	 * true when the game comes to the front (onResume), false when it leaves it (onPause).
	 */
	void controlFlow(Activity activity, boolean isEdge);

	void roleLogin(Activity activity, KKKGameRoleData roleData);

	void roleCreate(Activity activity, KKKGameRoleData roleData);

	void roleLevelUpdate(Activity activity, KKKGameRoleData roleData);

	void onDestroy(Activity activity);

	String getUserId();
}
