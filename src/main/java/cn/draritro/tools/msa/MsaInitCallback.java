/*
 * Receiver for MsaHandler.init: success with a non-empty OAID, or error with a code and message.
 */
package cn.draritro.tools.msa;

public interface MsaInitCallback {

    void success(String oaid);

    void error(int code, String msg);
}
