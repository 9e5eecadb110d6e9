/*
 * Forwards game-SDK calls to one channel implementation, chosen when the manager is built from the
 * platform channel ID read from manifest metadata. Core calls such as init, login, charge and role
 * events go straight to the CommonInterface; optional features and lifecycle callbacks reach it
 * only when it also implements the matching interface, and are otherwise skipped without error.
 * Resume and pause also toggle the implementation's flow control before the lifecycle hooks run.
 * extendFunctionExecute maps string keys to extra features, some for every channel and some only
 * for specific channel IDs, mostly invoked by reflection.
 */
package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IActivityCycleExt;
import cn.draritro.gamesdk.base.inter.IActivityOnRequestPermissionsResult;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.base.inter.IChannelUpdate;
import cn.draritro.gamesdk.base.inter.IDataShare;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.IWXApi;
import cn.draritro.gamesdk.base.inter.IWelcome;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.inter.UserStateCallback;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.util.FuseWxApiHolder;

import org.json.JSONObject;

public class ChannelManager {

	/**
	 * Kept so getChannelVersion can read the version from metadata first.
	 */
	private Context context;

	private CommonInterface impl;
	/**
	 * Set as a side effect of initChannelImpl and read only by the channel switch in
	 * extendFunctionExecute.
	 */
	private int platformChannelId;

	/**
	 * The implementation is created here, so every other method can assume impl was assigned
	 * during construction.
	 */
	public ChannelManager(Context context, Config config){
		this.context = context;
		impl = initChannelImpl(context, config);
	}

	/**
	 * The channel ID is stored before the implementation is built, so the field and impl always
	 * describe the same channel.
	 */
	private CommonInterface initChannelImpl(Context context, Config config) {
		Logger.d("ChannelManager init");
		platformChannelId = MetaDataUtil.getPlatformChannelId(context);
		return CommonInterfaceImplKKK.initImpl(context, platformChannelId);
	}

	/**
	 * Application-level hooks reach only implementations that also implement IApplication; for
	 * others both calls do nothing.
	 */
	public void attachBaseContext(Application application, Context baseContext){
		if(impl instanceof IApplication){
			((IApplication) impl).attachBaseContext(application, baseContext);
		}
	}

	public void initApplication(Application application){
		if(impl instanceof IApplication){
			((IApplication)impl).initGamesApi(application);
		}
	}

	public void init(Activity activity, KKKGameInitInfo gameInitInfo, ImplCallback callback){
		impl.init(activity, gameInitInfo, callback);
	}

	/**
	 * Both login paths pass null as the second argument, so no extra parameters reach the channel.
	 */
	public void login(Activity activity){
		impl.login(activity, null);
	}
	
	public void reLogin(Activity activity){
		impl.reLogin(activity, null);
	}
	
	public void charge(Activity activity, KKKGameChargeInfo chargeInfo){
		impl.charge(activity, chargeInfo);
	}

	/**
	 * When impl does not implement IOrder the callback is never invoked, so callers must not wait
	 * on it unconditionally.
	 */
	public void getOrderId(Activity activity, KKKGameChargeInfo chargeInfo, IRequestCallback callback){
		if(impl instanceof IOrder){
			((IOrder)impl).getOrderId(activity, chargeInfo, callback);
		}
	}

	public boolean showExitView(Activity activity){
		return impl.showExitView(activity);
	}

	public boolean hasExitView(){
		return impl.hasExitView();
	}
	
	public void roleLogin(Activity activity, KKKGameRoleData roleData){
		impl.roleLogin(activity, roleData);
	}
	
	public void roleCreate(Activity activity, KKKGameRoleData roleData){
		impl.roleCreate(activity, roleData);
	}
	
	public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData){
		impl.roleLevelUpdate(activity, roleData);
	}
	
	public void showPersonView(Activity activity){
		impl.showPersonView(activity);
	}

	public String getUserId(){
		return impl.getUserId();
	}

	/**
	 * A non-empty version in metadata takes precedence; the implementation's own value is used
	 * when context is null or the metadata value is empty.
	 */
	public String getChannelVersion(){
		if(context != null){
			String channelVersion = MetaDataUtil.getChannelVersion(context);
			if(!TextUtils.isEmpty(channelVersion)){
				return channelVersion;
			}
		}
		return impl.getChannelVersion();
	}

	public String getChannelName(){
		return impl.getChannelName();
	}

	public void onDestroy(Activity activity){
        impl.onDestroy(activity);
    }
	
	/**
	 * Lifecycle forwarding below follows one rule: each hook runs only when impl implements the
	 * interface that declares it.
	 */
	public void onRequestPermissionsResult(Integer permissionCode,String[] permissions, Integer[] grantResults){
		if(impl instanceof IActivityOnRequestPermissionsResult){
			((IActivityOnRequestPermissionsResult) impl).onRequestPermissionsResult(permissionCode, permissions, grantResults);
		}
	} 

	public void onStart(Activity activity){
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onStart(activity);
		}
	}
	
	public void onRestart(Activity activity){
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onRestart(activity);
		}
	}
	
	/**
	 * Flow control is switched on before the lifecycle hook, and onPause switches it off before
	 * its hook, so the two always come in matching pairs.
	 */
	public void onResume(Activity activity){
		impl.controlFlow(activity, true);
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onResume(activity);
		}
	}
	
	public void onPause(Activity activity){
		impl.controlFlow(activity, false);
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onPause(activity);
		}
	}
	
	public void onStop(Activity activity){
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onStop(activity);
		}
	}
	
	public void onActivityResult(Activity activity, Integer requestCode, Integer resultCode, Intent data){
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	public void onNewIntent(Activity activity, Intent intent){
		if(impl instanceof IActivityCycle){
			((IActivityCycle) impl).onNewIntent(activity, intent);
		}
	}

	public void setFuseWxApi(IWXApi wxApi){
		FuseWxApiHolder.wxApi = wxApi;
	}

	/**
	 * Ends in one of three ways: finishing the activity for channel 13, delegating to an IWelcome
	 * implementation, or reporting success either at once or after a logo fade.
	 */
	public void initWelcomeActivity(final Activity activity, final ICallback callback){

		// Channel 13: a welcome activity that was only brought to front is closed again
		if(MetaDataUtil.getPlatformChannelId(activity) == 13){
			Logger.d("WelcomeActivity oncreate to uc");
			// Bitwise test: the flag bit alone decides, whatever other intent flags are set.
			if((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
				Logger.d("WelcomeActivity uc onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
				activity.finish();
				return;
			}
		}
		if(impl instanceof IWelcome){
			((IWelcome) impl).initWelcomeActivity(activity, callback);
		}else{
			if(MetaDataUtil.getHasLogo(activity)){
				// Fades from 30% to full opacity over 1500 ms; the animation is not started here
				// but handed to the callback, and onSuccess fires only when it ends.
				AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
				animation.setDuration(1500);
				animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						callback.onSuccess(null);
					}
				});
				callback.setAnimation(animation);
			}else{
				// With no logo configured, success is reported immediately with a null result.
				callback.onSuccess(null);
			}
		}
	}

	public void onWindowFocusChanged(Boolean hasFocus){
		if(impl instanceof IActivityCycleExt){
			((IActivityCycleExt) impl).onWindowFocusChanged(hasFocus);
		}
	}

	public void onConfigurationChanged(Configuration newConfig){
		if(impl instanceof IActivityCycleExt){
			((IActivityCycleExt) impl).onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Passes a null target, so the channel-190 branch, which needs a UserStateCallback target,
	 * cannot run through this overload.
	 */
	public Object extendFunctionExecute(Activity activity, String key, String value){
		return extendFunctionExecute(activity, key, value, null);
	}

	public Object extendFunctionExecute(Activity activity, String key, String value, Object target){

		// key must be non-null, since equals is called on it directly; the two data keys return
		// the implementation's data, or null when it does not implement IDataShare.
		if(key.equals("getDataMap")){
			if(impl instanceof IDataShare){
				return ((IDataShare)impl).getDataMap(activity, null);
			}else{
				return null;
			}
		}else if(key.equals("getDataJson")){
			if(impl instanceof IDataShare){
				return ((IDataShare)impl).getDataJson(activity, null);
			}else{
				return null;
			}
		}else if(key.equals("callJoinQQGroup")){
			// An empty or null value skips the call; this key then still falls through to the
			// channel switch and ends with a null result.
			if(!TextUtils.isEmpty(value)){
				ChannelReflectUtils.joinQQGroup(activity, value);
			}
		}

		// Channel-specific keys act only when the current channel ID matches; any other
		// combination falls through to the final null.
		switch(platformChannelId){
			case 8:
				if(key.equals("checkHuaWeiConsumptionInfo")){
					ChannelReflectUtils.invokeMethod(impl, "checkHuaWeiConsumptionInfo", new Class[]{Activity.class}, new Object[]{activity});
				}
				break;
			case 12:
				if(key.equals("callOppoForum")){
					ChannelReflectUtils.invokeNoArgMethod(impl, "callOppoForum");
				}
				break;
			case 33:
				if(key.equals("callYSDKForum")){
					ChannelReflectUtils.invokeNoArgMethod(impl, "callYSDKForum");
				}
				break;
			// Channels 0, 121 and 235 share the "sysInitInfo" key, while "roleOnline" is handled
			// only for channel 0.
			case 0:
			case 121:
			case 235:
				if(key.equals("sysInitInfo")){
					ChannelReflectUtils.invokeMethod(impl, "sysInitInfo", new Class[]{String.class}, new Object[]{value});
				}else if(platformChannelId == 0 && key.equals("roleOnline")){
					ChannelReflectUtils.invokeMethod(impl, "roleOnline", new Class[]{String.class}, new Object[]{value});
				}
				break;
			case 22:
				if(key.equals("channelUpdate")){
					// Even on channel 22 the update is skipped when impl does not implement
					// IChannelUpdate.
					if(impl instanceof IChannelUpdate){
						((IChannelUpdate)impl).channelUpdate(value);
					}
				}
				break;
			case 190:
				// value must be JSON whose "function" field names the method to call, e.g.
				// {"function":"foo"} invokes foo with the whole object and the callback; parse
				// errors or a missing field are printed and the call is skipped.
				if(target instanceof UserStateCallback && key.equals("callQuXuanFunc")){
					try {
						JSONObject jsonObject = new JSONObject(value);
						String function = jsonObject.getString("function");
						ChannelReflectUtils.invokeWithCallback(impl, function, jsonObject, (UserStateCallback) target);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
		// Every path except the two data keys returns null, so callers cannot tell success from an
		// unmatched key.
		return null;
	}
}
