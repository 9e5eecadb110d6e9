/*
 * One role's details, passed unchanged by KKKGameSdk to roleLogin, roleCreate and roleLevelUpdate.
 * Every field is a String, levels, money and times included, so numeric content is whatever text
 * the game supplies; nothing here parses or checks it.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 角色信息, reported at role login, creation and level-up.
 */
public class KKKGameRoleData {

	/** The action id the role reports go under. */
	public static final String ROLE_ACTION_ID = "role";

	/**
	 * All fields start null, and a report carries whatever subset the game has set.
	 */
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String serverName;
	private String vipLevel;
	private String userMoney;
	private String roleCTime;
	private String roleLevelMTime;
	private String power;
	private String partyName;
	private String partyId;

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

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public String getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	public String getRoleLevelMTime() {
		return roleLevelMTime;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	@Override
	public String toString() {
		// String concatenation renders an unset field as the text null inside the quotes, for
		// example partyId='null'.
		return "KKKGameRoleData{roleId='" + roleId + "', roleName='" + roleName + "', roleLevel='" + roleLevel
				+ "', serverId='" + serverId + "', serverName='" + serverName + "', vipLevel='" + vipLevel
				+ "', userMoney='" + userMoney + "', roleCTime='" + roleCTime + "', roleLevelMTime='" + roleLevelMTime
				+ "', power='" + power + "', partyName='" + partyName + "', partyId='" + partyId + "'}";
	}
}
