/* Stand-in for the APM data SDK (cn.draritro.apm), which no registry serves. The real SDK sends event
   reports and run-log batches to its own collector; this one keeps each thing it is given, in order, in
   SENT as "kind:data" (tests may read and clear it), and logs it. */
package cn.draritro.apm.datasdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DataSdkPluginSdk {

	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	private static final DataSdkPluginSdk INSTANCE = new DataSdkPluginSdk();

	public static DataSdkPluginSdk getInstance() {
		return INSTANCE;
	}

	public void postDomesticDataV2(Context context, DataInsideEntity entity) {
		keep("domestic", entity.pn + "|" + entity.user_id + "|" + entity.role_id);
	}

	public void postInsideData(Context context, DataInsideEntity entity) {
		keep("inside", entity.pn + "|" + entity.user_id + "|" + entity.role_id);
	}

	public void postFuseRunLog(Context context, String pn, JSONObject log) {
		keep("runlog:" + pn, String.valueOf(log));
	}

	/** callback: not used by this stand-in */
	public void postFuseRunLogV2(Context context, String pn, JSONObject log, Object callback) {
		keep("runlog:" + pn, String.valueOf(log));
	}

	private static void keep(String kind, String data) {
		Log.d("DataSdkPluginSdk", kind + ":" + data);
		SENT.add(kind + ":" + data);
	}
}
