/*
 * Holds two version strings that CommonParamMap reports as server_version and version.
 */
package cn.draritro.gamesdk.base;

public class Version {
    /** 服务端版本号 */
    public static final String SERVER_VERSION = "2.0.0";
    /** 模块版本号 */
    public static final String FUSE_VERSION_NAME = "10.1.11";

}
