/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: the logout callback. */
package com.ss.union.login.sdk;

import com.ss.union.gamecommon.netlib.HttpException;

public interface LogoutCallback {

    void onFailure(HttpException e);

    void onSuccess();
}
