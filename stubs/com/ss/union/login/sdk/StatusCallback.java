/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: the login callback. */
package com.ss.union.login.sdk;

public interface StatusCallback<T> {

    void onSuccess(T token, long userId, String openId, int status);

    void onException(Exception e);
}
