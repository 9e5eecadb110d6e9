/*
 * The activity and charge info go in, and the order answer comes back through IRequestCallback
 * instead of a return value.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

/**
 * A channel adapter that fetches its order itself, adding its own data to the request.
 */
public interface IOrder {

	void getOrderId(Activity activity, KKKGameChargeInfo chargeInfo, IRequestCallback callback);
}
