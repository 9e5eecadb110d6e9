/*
 * A null charge info gives null; otherwise the entity's own clone method makes the copy.
 */
package cn.draritro.gamesdk.base.util;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

/**
 * Copies an entity so the SDK can change the copy and leave the game's own object as it was.
 */
public class EntityCloneUtil {

	public static KKKGameChargeInfo clone(KKKGameChargeInfo info) {
		return info == null ? null : info.clone();
	}
}
