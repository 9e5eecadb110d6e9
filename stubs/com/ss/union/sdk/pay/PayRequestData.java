/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: what is to be paid. */
package com.ss.union.sdk.pay;

public class PayRequestData {

    private final String orderId;
    private final String description;
    private final int amount;

    public PayRequestData(String orderId, String description, int amount) {
        this.orderId = orderId;
        this.description = description;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }
}
