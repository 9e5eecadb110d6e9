/*
 * Turns the init answer text into plain fields. parse reads the top-level object, then hands each
 * section to a nested parse method that returns null when the section is absent; only Union.parse
 * always returns an object. Text that is null or not JSON is treated as an empty object. A bad
 * answer therefore yields an empty Union and null initConfig and sysInitInfo rather than an
 * exception. Within a section, missing string keys become empty strings and missing number keys
 * become 0.
 */
package cn.draritro.gamesdk.fuse.bean.init;

import cn.draritro.gamesdk.fuse.privacy.NoticeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's init answer: "union" (the fuse settings), "init_config" (login notice and
 * agreement settings) and "sys_init_info" (the channel's own init data, handed on as it came).
 * union is never null once parsed; its parts are null when the answer has none.
 */
public class InitBean {

    public Union union;

    public InitConfig initConfig;

    /**
     * Kept as the JSONObject itself, unparsed, for the channel layer to read.
     */
    public JSONObject sysInitInfo;

    public static InitBean parse(String data) {
        InitBean bean = new InitBean();
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // An empty object lets the section reads below run unchanged; every optJSONObject then
            // returns null.
            json = new JSONObject();
        }
        bean.union = Union.parse(json.optJSONObject("union"));
        bean.initConfig = InitConfig.parse(json.optJSONObject("init_config"));
        bean.sysInitInfo = json.optJSONObject("sys_init_info");
        return bean;
    }

    @Override
    public String toString() {
        return "InitBean{union=" + union + ", initConfig=" + initConfig + ", sysInitInfo=" + sysInitInfo + "}";
    }

    public static class Union {
        public String tkid;
        /**
         * Each of these parts is null when its key is absent from the union section, while tkid
         * becomes an empty string instead.
         */
        public H5Config h5Config;
        public LogConfig logConfig;
        public UpdateConfig updateConfig;
        public PrivacyNotice privacyNotice;
        public InitNotice notice;
        public QqGroup qqGroup;
        public AppConfig appConfig;

        /**
         * Returns an empty Union with all fields null when the section is missing, so callers may
         * read union's fields without checking union itself, but must still check each field.
         */
        static Union parse(JSONObject json) {
            Union union = new Union();
            if (json == null) {
                return union;
            }
            union.tkid = json.optString("tkid");
            union.h5Config = H5Config.parse(json.optJSONObject("h5_config"));
            union.logConfig = LogConfig.parse(json.optJSONObject("log_config"));
            union.updateConfig = UpdateConfig.parse(json.optJSONObject("update_config"));
            union.privacyNotice = PrivacyNotice.parse(json.optJSONObject("init_privacy_notice"));
            union.notice = InitNotice.parse(json.optJSONObject("init_notice"));
            union.qqGroup = QqGroup.parse(json.optJSONObject("qq_group"));
            union.appConfig = AppConfig.parse(json.optJSONObject("init_app_config"));
            return union;
        }

        @Override
        public String toString() {
            return "Union{tkid='" + tkid + "', h5Config=" + h5Config + ", logConfig=" + logConfig + ", updateConfig="
                    + updateConfig + ", privacyNotice=" + privacyNotice + ", notice=" + notice + ", qqGroup="
                    + qqGroup + ", appConfig=" + appConfig + "}";
        }
    }

    /** 日志上传设置: enable 1 uploads the logs of task target at once; fileFull is the upload type. */
    public static class LogConfig {
        public int enable;
        public int target;
        public int fileFull;

        static LogConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            LogConfig config = new LogConfig();
            // optInt also converts numeric strings, so "1" and 1 both read as 1, while a missing
            // or non-numeric value reads as 0.
            config.enable = json.optInt("enable");
            config.target = json.optInt("target");
            config.fileFull = json.optInt("file_full");
            return config;
        }

        @Override
        public String toString() {
            return "LogConfig{enable=" + enable + ", target=" + target + ", fileFull=" + fileFull + "}";
        }
    }

    /** 新版本升级配置: isUpdate 1 asks for the update at updateUrl; updateType 1 is forced. */
    public static class UpdateConfig {
        public int isAutoCfg;
        public String taskId;
        public String title;
        public String content;
        public int isUpdate;
        public int updateType;
        public String updateUrl;

        static UpdateConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            UpdateConfig config = new UpdateConfig();
            config.isAutoCfg = json.optInt("is_auto_cfg");
            // task_id falls back to "0" rather than the empty string that the other text fields
            // get when missing.
            config.taskId = json.optString("task_id", "0");
            config.title = json.optString("title");
            config.content = json.optString("content");
            config.isUpdate = json.optInt("is_update");
            config.updateType = json.optInt("update_type");
            config.updateUrl = json.optString("update_url");
            return config;
        }

        @Override
        public String toString() {
            // The log form leaves out the text content.
            return "UpdateConfig{isAutoCfg=" + isAutoCfg + ", taskId='" + taskId + "', title='" + title + "', isUpdate="
                    + isUpdate + ", updateType=" + updateType + ", updateUrl='" + updateUrl + "'}";
        }
    }

    /** QQ群: the key callJoinQQGroup hands to the channel. */
    public static class QqGroup {
        public String key;

        static QqGroup parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            QqGroup group = new QqGroup();
            // An empty string when the key is missing; the QqGroup itself is null only when
            // qq_group is absent.
            group.key = json.optString("key");
            return group;
        }

        @Override
        public String toString() {
            return "QqGroup{key='" + key + "'}";
        }
    }

    /** init_app_config: the WeChat app id for sharing. */
    public static class AppConfig {
        public String wxAppId;

        static AppConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            AppConfig config = new AppConfig();
            // wx_appid reads as an empty string when the key is missing, so a present but empty
            // init_app_config still gives an AppConfig.
            config.wxAppId = json.optString("wx_appid");
            return config;
        }

        @Override
        public String toString() {
            return "AppConfig{wxAppId='" + wxAppId + "'}";
        }
    }

    /**
     * The init_config section: the login notice, parsed by NoticeInfo, and the agreement switch;
     * null when the section is absent.
     */
    public static class InitConfig {
        public NoticeInfo loginNotice;
        public AgreementConfig agreementConfig;

        static InitConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            InitConfig config = new InitConfig();
            config.loginNotice = NoticeInfo.parse(json.optJSONObject("login_notice"));
            config.agreementConfig = AgreementConfig.parse(json.optJSONObject("agreement_config"));
            return config;
        }

        @Override
        public String toString() {
            return "InitConfig{loginNotice=" + loginNotice + ", agreementConfig=" + agreementConfig + "}";
        }
    }

    /** 协议开关: showSwitch 1 with agreeState 0 asks the user to agree after login. */
    public static class AgreementConfig {
        public int showSwitch;
        public int agreeState;

        static AgreementConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            AgreementConfig config = new AgreementConfig();
            // Both values go through optInt, so a missing key reads as 0 and a numeric string is
            // converted.
            config.showSwitch = json.optInt("show_switch");
            config.agreeState = json.optInt("agree_state");
            return config;
        }

        @Override
        public String toString() {
            return "AgreementConfig{showSwitch=" + showSwitch + ", agreeState=" + agreeState + "}";
        }
    }
}
