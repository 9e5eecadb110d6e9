/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: the answer to a consumed purchase. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
