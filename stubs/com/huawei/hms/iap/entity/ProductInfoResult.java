/* Stand-in for the Huawei HMS in-app purchase (IAP) SDK, which no registry serves: the products found (here, by their ids). */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {

    private final List<String> productInfoList;

    public ProductInfoResult(List<String> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<String> getProductInfoList() {
        return productInfoList;
    }
}
