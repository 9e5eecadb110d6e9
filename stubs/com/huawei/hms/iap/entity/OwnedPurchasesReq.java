/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: a request for the purchases owned and not consumed. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
