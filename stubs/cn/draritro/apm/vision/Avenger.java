/* Stand-in for the APM SDK's performance monitor (cn.draritro.apm.vision), which no registry serves: it
   records what it is given, in order, in CALLS (tests may read and clear it). */
package cn.draritro.apm.vision;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Avenger {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static final Avenger INSTANCE = new Avenger();

	public static Avenger getInstance() {
		return INSTANCE;
	}

	public void initSystem(Context context) {
		CALLS.add("initSystem(" + context.getPackageName() + ")");
	}

	public void onDestory() {
		CALLS.add("onDestory()");
	}
}
