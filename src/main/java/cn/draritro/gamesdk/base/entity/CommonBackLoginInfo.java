/*
 * Keeps the result of a channel login in one shared object that is created on first use and then
 * filled in, cleared or copied. The login code can take a snapshot with copyNew, write a saved
 * snapshot back with setLoginInfo, and send a reduced view to the game as JSON through toJson.
 * reset and release clear the object in two different ways. Any code that reads the instance sees
 * whatever the last writer left in it.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 登录时渠道返回的信息
*/

public class CommonBackLoginInfo {
	/**登录渠道返回状态码, 成功*/
	public static final int login_success = 0;
	/**登录渠道返回状态码, 失败*/
	public static final int login_platform_fail = -1;
	/**登录渠道返回状态码, 执行渠道错误*/
	public static final int login_sdk_fail = -2;
	/**登录渠道返回状态码, 渠道返回登陆失败*/
	public static final int login_platform_back = -3;
	public static final int login_board_btn = 1;
	
	/**
	 * Created the first time getInstance is called; copyNew makes further objects that are
	 * separate from this one.
	 */
	private static CommonBackLoginInfo instance;
	/**登录渠道返回状态码*/
	public int statusCode;
	/**登录渠道返回用户id*/
	public String userId = "";
	/**分享出去user*/
	public String cpUserId = "";
	
	public String guid = "";
	
	/**userName*/
	public String userName = "";
	public String timestamp;
	private JSONObject sessionData;
	public int platformChanleId;
	public boolean hasCheck;
	
	public boolean isChangeUser = false;
	
	public String sign = "";
	
	public String channelToken = "";
	
	public JSONObject cp_ext;
	
	public JSONObject ext_channel_resp;

	public String new_sign = "";
	
	public boolean isReward = false;
	/**
	 * 是否是注册用户, 1表示注册用户, 0表示非注册用户
	 */
	public int is_reg_user;
	
	/**
	 * 是否是实名用户, 1表示实名用户, 0表示非实名用户
	 */
	public int is_realname = 0;
	
	/**
	 * 默认是否是手机用户, 1表示手机用户, 0表示非手机用户
	 */
	public int is_bind_phone = 0;
	
	/**
	 * 渠道手机绑定, 1表示手机用户, 0表示非手机用户
	 */
	public int is_bind_phone_channel = 0;
	/**
	 * 绑定手机号链接
	 */
	public String bind_phone_url = "";
	
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * 是否已登录
	 */
	public boolean isLogined;
	
	public String bdcps_AppId;
	public String bdcps_AppName;
	public String bdcps_TagId;
	
	public int login_real_name_cfg_mode;
	public int login_real_name_cfg_show_count;
	public String guest_limit_msg = "";
	public String ext = "";

	/** 是否跳过实名认证, 1表示跳过实名认证, 0表示不跳过实名认证 */
	public int is_skip_realname;
	/** age */
	public int age;
	/** 实名状态 */
	public int real_name_status;

	//合规条件（省心玩）
	public int agreementState;
	//根据协议是否完善限制充值（省心玩及以下）
	public int income_limit_tips_switch;
	//不能充值的提示语（省心玩及以下）
	public String income_limit_tips;

	//防沉迷
	public int addictionInfo_switch;
	public int addictionInfo_interval;

	public static boolean isYuYueOK = false;
	
	/**
	 * Private, so new objects come only from getInstance or copyNew.
	 */
	private CommonBackLoginInfo() {
	}
	
	/**
	 * The first call builds the object and every later call returns that same object, so all
	 * callers share one set of fields.
	 */
	public static CommonBackLoginInfo getInstance() {
		if(instance == null) {
			instance = new CommonBackLoginInfo();
		}
		return instance;
	}
	
	/**
	 * Clears only the user-facing fields and sets strings to "" rather than null, so toJson still
	 * writes these keys with empty values. statusCode, userName, timestamp, sign, channelToken,
	 * isLogined and the other fields keep their old values. Use release to clear everything.
	 */
	public void reset() {
		userId = "";
		cpUserId = "";
		guid = "";
		cp_ext = null;
		ext_channel_resp = null;
		is_bind_phone = 0;
		new_sign = "";
		phone = "";

		is_realname = 0;
		is_bind_phone_channel = 0;
		agreementState = 0;
		income_limit_tips_switch = 0;
		income_limit_tips = "";
		addictionInfo_switch = 0;
		addictionInfo_interval = 0;
	}
	
	/**
	 * Builds the JSON sent to the game. Some keys differ from the field names: "userId" takes
	 * cpUserId, "sign" takes new_sign and "user_age" takes age. userId, sign, channelToken and
	 * phone are never written. A field that is null, such as timestamp or cp_ext after release,
	 * leaves its key out, because JSONObject.put with a null value removes the key.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("statusCode", statusCode);
			object.put("userName", userName);
			object.put("userId", cpUserId);	//返回cpUserId
			object.put("platformChanleId", platformChanleId);
			object.put("timestamp", timestamp);
			object.put("isChangeUser", isChangeUser);
			object.put("hasCheck", hasCheck);
			object.put("guid", guid);
			object.put("sign", new_sign);
			object.put("cp_ext", cp_ext);
			object.put("ext_channel_resp", ext_channel_resp);
			object.put("isReward", isReward);
			object.put("is_reg_user", is_reg_user);
			object.put("user_age", age);
			object.put("agreementState", agreementState);
			object.put("income_limit_tips_switch", income_limit_tips_switch);
			object.put("income_limit_tips", income_limit_tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * sessionData is reached only through these accessors. copyNew, setLoginInfo and toJson leave
	 * it out, so it stays only on the object where it was set.
	 */
	public JSONObject getSessionData() {
		return sessionData;
	}
	public void setSessionData(JSONObject sessionData) {
		this.sessionData = sessionData;
	}
	
	
	/**
	 * Returns null for a null input. Otherwise it copies the same set of fields that setLoginInfo
	 * copies. isChangeUser, isReward, sessionData, ext_channel_resp, ext, the bdcps fields,
	 * real_name_status and the addiction fields are not copied and keep the new object's defaults,
	 * for example isChangeUser false and ext "". cp_ext is copied by reference, so the copy and
	 * the source share one JSONObject.
	 */
	public static CommonBackLoginInfo copyNew(CommonBackLoginInfo loginInfo) {
		CommonBackLoginInfo copy = null;
		if(loginInfo != null) {
			copy = new CommonBackLoginInfo();
			copy.statusCode = loginInfo.statusCode;
			copy.userId = loginInfo.userId;
			copy.cpUserId = loginInfo.cpUserId;
			copy.guid = loginInfo.guid;
			copy.userName = loginInfo.userName;
			copy.timestamp = loginInfo.timestamp;
			copy.platformChanleId = loginInfo.platformChanleId;
			copy.hasCheck = loginInfo.hasCheck;
			copy.sign = loginInfo.sign;
			copy.new_sign = loginInfo.new_sign;
			copy.channelToken = loginInfo.channelToken;
			// Only the reference is copied, so a change to the JSON through either object shows in
			// both.
			copy.cp_ext = loginInfo.cp_ext;
			copy.is_reg_user = loginInfo.is_reg_user;
			copy.is_realname = loginInfo.is_realname;
			copy.is_bind_phone = loginInfo.is_bind_phone;
			copy.is_bind_phone_channel = loginInfo.is_bind_phone_channel;
			copy.bind_phone_url = loginInfo.bind_phone_url;
			copy.phone = loginInfo.phone;
			copy.isLogined = loginInfo.isLogined;
			
			copy.login_real_name_cfg_mode = loginInfo.login_real_name_cfg_mode;
			copy.login_real_name_cfg_show_count = loginInfo.login_real_name_cfg_show_count;
			
			copy.guest_limit_msg = loginInfo.guest_limit_msg;
			copy.is_skip_realname = loginInfo.is_skip_realname;
			copy.age = loginInfo.age;
			copy.agreementState = loginInfo.agreementState;
			copy.income_limit_tips_switch = loginInfo.income_limit_tips_switch;
			copy.income_limit_tips = loginInfo.income_limit_tips;
		}
		
		return copy;
	}
	
	/**
	 * Does nothing for null. It overwrites this object with the same fields that copyNew copies,
	 * so every other field keeps its current value. For example, isChangeUser stays true even if
	 * the source has false.
	 */
	public void setLoginInfo(CommonBackLoginInfo loginInfo) {
		if(loginInfo != null) {
			this.statusCode = loginInfo.statusCode;
			this.userId = loginInfo.userId;
			this.cpUserId = loginInfo.cpUserId;
			this.guid = loginInfo.guid;
			this.userName = loginInfo.userName;
			this.timestamp = loginInfo.timestamp;
			this.platformChanleId = loginInfo.platformChanleId;
			this.hasCheck = loginInfo.hasCheck;
			this.sign = loginInfo.sign;
			this.new_sign = loginInfo.new_sign;
			this.channelToken = loginInfo.channelToken;
			this.cp_ext = loginInfo.cp_ext;
			this.is_reg_user = loginInfo.is_reg_user;
			this.is_realname = loginInfo.is_realname;
			this.is_bind_phone = loginInfo.is_bind_phone;
			this.is_bind_phone_channel = loginInfo.is_bind_phone_channel;
			this.bind_phone_url = loginInfo.bind_phone_url;
			this.phone = loginInfo.phone;
			this.isLogined = loginInfo.isLogined;
			
			this.login_real_name_cfg_mode = loginInfo.login_real_name_cfg_mode;
			this.login_real_name_cfg_show_count = loginInfo.login_real_name_cfg_show_count;
			
			this.guest_limit_msg = loginInfo.guest_limit_msg;
			this.is_skip_realname = loginInfo.is_skip_realname;
			this.age = loginInfo.age;
			this.agreementState = loginInfo.agreementState;
			this.income_limit_tips_switch = loginInfo.income_limit_tips_switch;
			this.income_limit_tips = loginInfo.income_limit_tips;
		}
	}
	
	/**
	 * Wipes the object. statusCode becomes -1, which is the same value as login_platform_fail, and
	 * most strings become null. After this, toJson leaves out keys such as userName, guid and
	 * sign. income_limit_tips is set to "" instead of null. real_name_status and the static
	 * isYuYueOK are not touched.
	 */
	public void release() {
		statusCode = -1;
		userId = null;
		cpUserId = null;
		guid = null;

		userName = null;
		timestamp = null;
		sessionData = null;
		platformChanleId = 0;
		hasCheck = false;
		isChangeUser = false;
		sign = null;
		channelToken = null;
		cp_ext = null;
		ext_channel_resp = null;
		
		new_sign = null;
		isReward = false;
		
		is_reg_user = 0;
		is_realname = 0;
		is_bind_phone = 0;
		is_bind_phone_channel = 0;
		bind_phone_url = null;
		phone = null;
		isLogined = false;
		
		bdcps_AppId = null;
		bdcps_AppName = null;
		bdcps_TagId = null;
		
		login_real_name_cfg_mode = 0;
		login_real_name_cfg_show_count = 0;
		
		guest_limit_msg = null;
		ext = null;
		is_skip_realname = 0;
		age = 0;
		agreementState = 0;
		income_limit_tips_switch = 0;
		income_limit_tips = "";
		addictionInfo_switch = 0;
		addictionInfo_interval = 0;
	}

	@Override
	public String toString() {
		return "CommonBackLoginInfo{" +
				"statusCode=" + statusCode +
				", userId='" + userId + '\'' +
				", cpUserId='" + cpUserId + '\'' +
				", guid='" + guid + '\'' +
				", userName='" + userName + '\'' +
				", timestamp='" + timestamp + '\'' +
				", sessionData=" + sessionData +
				", platformChanleId=" + platformChanleId +
				", hasCheck=" + hasCheck +
				", isChangeUser=" + isChangeUser +
				", sign='" + sign + '\'' +
				", channelToken='" + channelToken + '\'' +
				", cp_ext=" + cp_ext +
				", ext_channel_resp=" + ext_channel_resp +
				", new_sign='" + new_sign + '\'' +
				", isReward=" + isReward +
				", is_reg_user=" + is_reg_user +
				", is_realname=" + is_realname +
				", is_bind_phone=" + is_bind_phone +
				", is_bind_phone_channel=" + is_bind_phone_channel +
				", bind_phone_url='" + bind_phone_url + '\'' +
				", phone='" + phone + '\'' +
				", isLogined=" + isLogined +
				", bdcps_AppId='" + bdcps_AppId + '\'' +
				", bdcps_AppName='" + bdcps_AppName + '\'' +
				", bdcps_TagId='" + bdcps_TagId + '\'' +
				", login_real_name_cfg_mode=" + login_real_name_cfg_mode +
				", login_real_name_cfg_show_count=" + login_real_name_cfg_show_count +
				", guest_limit_msg='" + guest_limit_msg + '\'' +
				", ext='" + ext + '\'' +
				", is_skip_realname=" + is_skip_realname +
				", age=" + age +
				", agreementState=" + agreementState +
				", income_limit_tips_switch=" + income_limit_tips_switch +
				", income_limit_tips='" + income_limit_tips + '\'' +
				'}';
	}
}
