/*
 * Holds one payment order's data in a mutable bean: amounts, currency, product, server and role
 * details, and order IDs. The setters store any value without checks. Before anything is set,
 * price and money are empty strings, currency is "CNY", the three int fields are 0 and every other
 * field is null. toString gives a multi-line dump of most fields for logging.
 */
package com.xxx.sdk.base;

public class PayParams {

	/**
	 * 充值金额
	 */
	private String price = ""; 
	/**
	 * Defaults to an empty string, like price. The class never derives one from the other, so a
	 * caller that reads both must set both.
	 */
	private String money = "";
	/**
	 * 充值币种，默认人民币
	 */
	private String currency = "CNY";
	/**
	 * 充值比例
	 */
	private int ratio;
	/**
	 * 购买数
	 */
	private int buyNum;
	/**
	 * 购买总虚拟币
	 */
	private int coinNum;
	/**
	 * 区服id
	 */
	private String serverId;
	/**
	 * 区服名称
	 */
	private String serverName;
	/**
	 * 角色id
	 */
	private String roleId;
	/**
	 * 角色名称
	 */
	private String roleName;
	/**
	 * 角色等级
	 */
	private String roleLevel;
	/**
	 * 充值回调地址
	 */
	private String payNotifyUrl;
	/**
	 * VIP 等级
	 */
	private String vip;
	/**
	 * 商品支付成功后，XXX支付订单号
	 */
	private String orderID;
	/**
	 * Read and written only through its accessors. Nothing in the class relates it to cpExtension.
	 */
	private String extension;
	/**
	 * CP订单号
	 */
	private String cpOrderID;
	/**
	 * CP扩展信息
	 */
	private String cpExtension;
	/**
	 * orderType and createTime are left out of toString, so they never show in that dump.
	 */
	private String orderType;
	private String createTime;
	/**
	 * 商品Id
	 */

	private String productId;
	/**
	 * Null until set. toString prints an unset value as the word null.
	 */
	private String productName;
	private String productDesc;

	/**
	 * buyNum, coinNum and ratio are primitive ints, so an unset value reads as 0 rather than null.
	 */
	public int getBuyNum() {
		return buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public String getCpExtension() {
		return cpExtension;
	}

	public String getCpOrderID() {
		return cpOrderID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCurrency() {
		return currency;
	}

	public String getExtension() {
		return extension;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * 商品支付成功后，XXX支付订单号
	 */
	public String getOrderID() {
		return orderID;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getRatio() {
		return ratio;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setCpExtension(String cpExtension) {
		this.cpExtension = cpExtension;
	}

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * A null passed here replaces the CNY default, since nothing restores it.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * Quotes most text fields but not price, money, currency or roleLevel. For example, with only
	 * productId set to p1, the line after the header is productId='p1' and the price line is
	 * price= with nothing after it.
	 */
	@Override
	public String toString() {
		return "PayParams{\n" +
				"productId='" + productId + '\'' +
				"\nproductName='" + productName + '\'' +
				"\nproductDesc='" + productDesc + '\'' +
				"\nprice=" + price +
				"\nmoney=" + money +
				"\ncurrency=" + currency +
				"\nratio=" + ratio +
				"\nbuyNum=" + buyNum +
				"\ncoinNum=" + coinNum +
				"\nserverId='" + serverId + '\'' +
				"\nserverName='" + serverName + '\'' +
				"\nroleId='" + roleId + '\'' +
				"\nroleName='" + roleName + '\'' +
				"\nroleLevel=" + roleLevel +
				"\npayNotifyUrl='" + payNotifyUrl + '\'' +
				"\nvip='" + vip + '\'' +
				"\norderID='" + orderID + '\'' +
				"\nextension='" + extension + '\'' +
				"\ncpOrderID='" + cpOrderID + '\'' +
				"\ncpExtension='" + cpExtension + '\'' +
				'}';
	}
}
