/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: the pay result callback. */
package com.ss.union.sdk.pay;

public interface SSPayCallback {

    void onPayResult(int code, String result);
}
