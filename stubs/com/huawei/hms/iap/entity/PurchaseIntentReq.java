/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: a request for the purchase screen. */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {

    private String productId;
    private String developerPayload;
    private int priceType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
