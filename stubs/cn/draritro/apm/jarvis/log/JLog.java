/* Stand-in for the APM SDK's log switch (cn.draritro.apm.jarvis), which no registry serves: it only
   remembers whether debug logging is on. */
package cn.draritro.apm.jarvis.log;

public class JLog {

	public static boolean debug;

	public static void init(boolean debug) {
		JLog.debug = debug;
	}
}
