/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: the purchase screen, as the resolution of its Status. */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
