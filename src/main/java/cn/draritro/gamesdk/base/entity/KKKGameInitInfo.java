/*
 * Settings the game fills in for init: orientation, floating-button position, currency rate, unit
 * name, debug flag and a Config. Unset fields keep Java's defaults (false, 0, null).
 * KKKGameSdk.init passes the object unchanged to both the channel init and the SDK init.
 */
package cn.draritro.gamesdk.base.entity;

import cn.draritro.gamesdk.base.util.Config;

/**
 * 初始化信息 the game gives to init.
 */
public class KKKGameInitInfo {

	private boolean landScape;
	/** where the channel's floating button sits (0 to 5) */
	private int location;
	/**
	 * The x and y values are only set together, through setXYLocation.
	 */
	private float xLocation;
	private float yLocation;
	/** 游戏币比例 */
	private int rate;
	/** 计费单位名称 */
	private String productName;
	private boolean debug;
	/**
	 * Starts as an empty string rather than null, and no method of this class changes it.
	 */
	private String fromId3k = "";
	private Config config;

	public void setLandScape(boolean landScape) {
		this.landScape = landScape;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setXYLocation(float x, float y) {
		this.xLocation = x;
		this.yLocation = y;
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

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getFromId3k() {
		return fromId3k;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}
}
