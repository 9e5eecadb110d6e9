/* Stand-in for the APM data SDK (cn.draritro.apm), which no registry serves: the names of the SDK's own
   events that the game SDK reports. */
package cn.draritro.apm.datasdk;

public enum DataInsideEvent {
	SDK_INIT,
	SDK_USER_LOGIN
}
