/* Stand-in for the Junhai (chameleon) SDK, which no registry serves: one role report. */
package prj.chameleon.entity;

public class UserUploadParam {
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String partyName;
	private int vipLevel;
	private int balance;
	private int career_level;
	private long roleCreateTime;
	private long roleUpdateTime;
	private String rolePower;
	private int actionType;

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setCareer_level(int career_level) {
		this.career_level = career_level;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleUpdateTime(long roleUpdateTime) {
		this.roleUpdateTime = roleUpdateTime;
	}

	public void setRolePower(String rolePower) {
		this.rolePower = rolePower;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	@Override
	public String toString() {
		return "action=" + actionType + " role=" + roleId + "/" + roleName + "@" + serverId + "/" + serverName
				+ " level=" + roleLevel + " vip=" + vipLevel + " balance=" + balance + " party=" + partyName
				+ " career=" + career_level + " created=" + roleCreateTime + " updated=" + roleUpdateTime
				+ " power=" + rolePower;
	}
}
