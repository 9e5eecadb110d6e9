/*
 * The strings start as empty text and are filled in while the SDK starts. ext_ad has no default,
 * so it is null until something sets it.
 */
package cn.draritro.gamesdk.base.util;

import org.json.JSONObject;

/**
 * Values the SDK learns while it starts (version, channel name and version, the 3K from id) and
 * the channel's extra ad data that every encrypted request carries (VolleyHttp).
 */
public class Constants {

	public String sdkVersion = "";
	public String huawei_company_name = "";
	public String fromId3k = "";
	public String channelName = "";
	public String channelVersion = "";
	public JSONObject ext_ad;
}
