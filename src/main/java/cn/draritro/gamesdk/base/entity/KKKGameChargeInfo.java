/*
 * A mutable charge request: it starts as the game's purchase and role details and later also
 * carries the server's order (uid, orderId, orderSign, notify URL, state, msg). The accessors are
 * plain, with no validation or conversion. clone gives a field-by-field copy, and toString prints
 * a subset of fields for logs.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 充值信息: what the game sends to charge, plus the order the SDK server made for it.
 * Amounts are in cents (fen).
 */
public class KKKGameChargeInfo implements Cloneable {

	/**
	 * In cents: 6 yuan is 600. Being an int, a single charge is capped at Integer.MAX_VALUE fen,
	 * about 21.47 million yuan.
	 */
	private int amount;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String vipLevel;
	private int rate;
	private String productName;
	private String productId;
	private String des;
	/**
	 * The two callback-info strings are separate fields with separate accessors; setting one
	 * leaves the other unchanged.
	 */
	private String callBackInfo;
	private String callBackInfoCP;
	private String callbackURL;
	private String cpRoleChannelId;
	private String cpSign;
	private String lastMoney;
	private String sociaty;
	private String sociatylevel;
	private String fortlevel;
	private String petlevel;
	private int chargeMount;
	private String uid;
	/**
	 * The order fields stay null until something sets them after the game's request is built.
	 */
	private String orderId;
	private String orderSign;
	private String channelNotifyUrl;
	/**
	 * Defaults to false, with msg null, until a result is set.
	 */
	private boolean state;
	private String msg;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/** The game's own product id, as the SDK's server gets it. */
	public String getProductIdCp() {
		// Reads the same productId field that getProductId returns.
		return productId;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public String getCallBackInfoCP() {
		return callBackInfoCP;
	}

	public void setCallBackInfoCP(String callBackInfoCP) {
		this.callBackInfoCP = callBackInfoCP;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public String getCpRoleChannelId() {
		return cpRoleChannelId;
	}

	public void setCpRoleChannelId(String cpRoleChannelId) {
		this.cpRoleChannelId = cpRoleChannelId;
	}

	public String getCpSign() {
		return cpSign;
	}

	public void setCpSign(String cpSign) {
		this.cpSign = cpSign;
	}

	public String getLastMoney() {
		return lastMoney;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public String getSociaty() {
		return sociaty;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

	public String getSociatylevel() {
		return sociatylevel;
	}

	public String getFortlevel() {
		return fortlevel;
	}

	public String getPetlevel() {
		return petlevel;
	}

	public void setChargeMount(int chargeMount) {
		this.chargeMount = chargeMount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderSign(String orderSign) {
		this.orderSign = orderSign;
	}

	public String getChannelNotifyUrl() {
		return channelNotifyUrl;
	}

	public void setChannelNotifyUrl(String channelNotifyUrl) {
		this.channelNotifyUrl = channelNotifyUrl;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public KKKGameChargeInfo clone() {
		try {
			// super.clone copies every field. Since all of them are primitives or immutable
			// Strings, changing a field on the copy never affects the original.
			return (KKKGameChargeInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable; the AssertionError marks the
			// branch as unreachable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// Prints amount through msg but leaves out the callback URL, channel id, signatures,
		// notify URL and the extra role fields.
		return "KKKGameChargeInfo{amount=" + amount + ", serverId='" + serverId + "', serverName='" + serverName
				+ "', roleId='" + roleId + "', roleName='" + roleName + "', roleLevel='" + roleLevel
				+ "', vipLevel='" + vipLevel + "', rate=" + rate + ", productName='" + productName
				+ "', productId='" + productId + "', des='" + des + "', callBackInfo='" + callBackInfo
				+ "', callBackInfoCP='" + callBackInfoCP + "', uid='" + uid + "', orderId='" + orderId
				+ "', state=" + state + ", msg='" + msg + "'}";
	}
}
