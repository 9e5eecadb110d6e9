/* Stand-in for the Jinli (Gionee) game SDK, which no registry serves: where the floating box starts. */
package com.gionee.gsp;

public enum GnEFloatingBoxPositionModel {
	LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
}
