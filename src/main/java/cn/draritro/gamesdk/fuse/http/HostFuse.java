/*
 * Keeps every server URL as a static string built by joining a path onto a host. Class loading
 * runs initHostUrls once, after the default hosts and FUSE_HOST have been set in field order.
 * initHostUrls resets FUSE_HOST and builds the host-list and downtime URLs; initFuseUrls builds
 * the rest from FUSE_HOST as it stands. Changing FUSE_HOST alone changes no URL until initFuseUrls
 * runs again.
 */
package cn.draritro.gamesdk.fuse.http;

/**
 * The SDK server's URLs. The base host is a setting: the defaults below are placeholders, and
 * setBaseHost points every default at one host (tests and the start: the server stand-in on
 * 127.0.0.1). initHostUrls picks the default host of Host.ipModel; fetchHost may then replace
 * FUSE_HOST from the server's host list, after which initFuseUrls rebuilds the fuse URLs.
 */
public class HostFuse {

    public static String DEFAULT_ONLINE_HOST = "https://fuse.example";
    public static String DEFAULT_TEST_HOST = "https://fuse-test.example";
    public static String DEFAULT_DEMO_HOST = "https://fuse-demo.example";
    public static String DEFAULT_MAJIA_HOST = "https://fuse-majia.example";

    /** the host the fuse URLs are built on */
    public static String FUSE_HOST = DEFAULT_ONLINE_HOST;

    //域名列表、停机公告
    public static String BASIC_URL_HOST;
    public static String BASIC_URL_DOWNTIME;

    /**
     * Built by initFuseUrls, so these follow FUSE_HOST. The two URLs above are set only by
     * initHostUrls and keep their host when initFuseUrls runs alone.
     */
    public static String BASIC_URL_INIT_SDK;
    public static String BASIC_URL_PLUGINS_UPDATE;
    public static String BASIC_URL_TENCENT_REFRESH_TOKEN;
    public static String BASIC_URL_USER_LOGIN;
    public static String BASIC_URL_REPORT_ROLE_INFO;
    public static String BASIC_URL_REPORT_ROLE_ONLINE_TIME;
    public static String BASIC_URL_GET_ROLE_INFO;
    public static String BASIC_URI_SHARE;
    public static String BASIC_URL_REAL_NAME;
    public static String BASIC_URL_ORDER;
    public static String BASIC_URL_ORDER_NOTICE;
    public static String BASIC_URL_HUAWEI_ORDER_NOTICE;
    public static String BASIC_URL_ORDER_STATUS;
    public static String BASIC_URL_LOG_UPLOAD;
    public static String BASIC_URL_SECURITY_CHECK;
    public static String BASIC_URI_GET_SIGN;
    public static String BASIC_URL_SDK_TRACK_DATA;
    public static String BASIC_URL_VIVO_GET_ONLINE_VERSION;

    static {
        // Runs when the class loads, after the static fields above have their defaults, so every
        // URL is non-null from first use.
        initHostUrls();
    }

    /**
     * Points the server's base host (every default host) at the given one, e.g.
     * "http://127.0.0.1:8123", and rebuilds all URLs.
     */
    public static void setBaseHost(String host) {
        // All four defaults take the same host, so whichever default a later step picks, the
        // result is this host.
        DEFAULT_ONLINE_HOST = host;
        DEFAULT_TEST_HOST = host;
        DEFAULT_DEMO_HOST = host;
        DEFAULT_MAJIA_HOST = host;
        initHostUrls();
    }

    /**
     * 加载域名列表: the default host of the current ipModel, the URLs read before the host list
     * answers, then the fuse URLs.
     */
    public static void initHostUrls() {
        // FUSE_HOST starts from the online default, and RequestApi.applyDefaultHost runs next,
        // before any URL is built, so whatever FUSE_HOST holds after that call is the base for all
        // of them.
        FUSE_HOST = DEFAULT_ONLINE_HOST;
        RequestApi.applyDefaultHost();
        BASIC_URL_HOST = FUSE_HOST + "/fuse/host/list";
        BASIC_URL_DOWNTIME = FUSE_HOST + "/fuse/downtime";
        initFuseUrls();
    }

    /**
     * Rebuilds the fuse URLs on FUSE_HOST.
     */
    public static void initFuseUrls() {
        // Each path begins with a slash, so the host is expected without a trailing slash.
        BASIC_URL_INIT_SDK = FUSE_HOST + "/fuse/init";
        BASIC_URL_PLUGINS_UPDATE = FUSE_HOST + "/fuse/plugins/update";
        BASIC_URL_TENCENT_REFRESH_TOKEN = FUSE_HOST + "/fuse/token/refresh";
        BASIC_URL_USER_LOGIN = FUSE_HOST + "/fuse/user/login";
        BASIC_URL_REPORT_ROLE_INFO = FUSE_HOST + "/fuse/role/report";
        BASIC_URL_REPORT_ROLE_ONLINE_TIME = FUSE_HOST + "/fuse/role/online_time";
        BASIC_URL_GET_ROLE_INFO = FUSE_HOST + "/fuse/role/info";
        BASIC_URI_SHARE = FUSE_HOST + "/fuse/share";
        BASIC_URL_REAL_NAME = FUSE_HOST + "/fuse/user/real_name";
        BASIC_URL_ORDER = FUSE_HOST + "/fuse/order/create";
        BASIC_URL_ORDER_NOTICE = FUSE_HOST + "/fuse/order/notice";
        BASIC_URL_HUAWEI_ORDER_NOTICE = FUSE_HOST + "/fuse/order/huawei_notice";
        BASIC_URL_ORDER_STATUS = FUSE_HOST + "/fuse/order/status";
        BASIC_URL_LOG_UPLOAD = FUSE_HOST + "/fuse/log/upload";
        BASIC_URL_SECURITY_CHECK = FUSE_HOST + "/fuse/security/check";
        BASIC_URI_GET_SIGN = FUSE_HOST + "/fuse/sign";
        BASIC_URL_SDK_TRACK_DATA = FUSE_HOST + "/fuse/track/data";
        BASIC_URL_VIVO_GET_ONLINE_VERSION = FUSE_HOST + "/fuse/vivo/online_version";
    }
}
