/*
 * Public fields with no checks; toString prints all three, with a null data shown as null.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * The answer of one SDK server request: code 0 is success, msg the server's message, data the
 * decrypted payload (a JSON string) or null.
 */
public class ResultInfo {

	public int code;

	public String msg;

	public String data;

	@Override
	public String toString() {
		return "ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
	}
}
