/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: a failed SDK request. */
package com.ss.union.gamecommon.netlib;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
