/* Stand-in for the APM data SDK (cn.draritro.apm), which no registry serves: one event report with the
   device, game, channel, user and role fields the game SDK fills in. */
package cn.draritro.apm.datasdk;

import android.content.Context;

public class DataInsideEntity {

	public String pn;
	public String game_id;
	public String device_uuid;
	public String utma;
	public String channel;
	public String from_id;
	public String platform_version;
	public String version;
	public String package_id;
	public String user_id;
	public String guid;
	public String server_id;
	public String server_name;
	public String role_id;
	public String role_name;
	public String role_level;
	public String vip_level;
	public String balance;
	/** when the event happened (ms); now unless the caller gives one */
	public String addtime;

	public DataInsideEntity(Context context) {
		addtime = String.valueOf(System.currentTimeMillis());
	}
}
