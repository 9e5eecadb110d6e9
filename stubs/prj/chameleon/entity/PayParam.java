/* Stand-in for the Junhai (chameleon) SDK, which no registry serves: what a payment asks for. */
package prj.chameleon.entity;

import org.json.JSONObject;

public class PayParam {
	private int realPayMoney;
	private String orderId;
	private String roleId;
	private String roleName;
	private String serverId;
	private String productID;
	private int productCount;
	private String productName;
	private String payInfo;
	private String notifyUrl;
	private JSONObject payExtra;

	public void setRealPayMoney(int realPayMoney) {
		this.realPayMoney = realPayMoney;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setPayExtra(JSONObject payExtra) {
		this.payExtra = payExtra;
	}

	@Override
	public String toString() {
		return "order=" + orderId + " money=" + realPayMoney + " product=" + productID + "/" + productName + " x"
				+ productCount + " role=" + roleId + "/" + roleName + "@" + serverId + " info=" + payInfo
				+ " notify=" + notifyUrl + " extra=" + payExtra;
	}
}
