/*
 * Reads the init_privacy_notice section; a missing section gives null, and missing keys give empty
 * strings or 0. version is kept as the server's text, not as a number.
 */
package cn.draritro.gamesdk.fuse.bean.init;

import org.json.JSONObject;

/**
 * init 返回的隐私政策与用户协议配置 ("init_privacy_notice"). enable 1 shows the privacy dialog
 * when version is new or the user has not agreed; titleType 1 starts on the agreement page,
 * otherwise on the privacy page; buttonType 0 gives one button, otherwise two;
 * visible/ageLevel/selected go to the game through getAgreementConfig.
 */
public class PrivacyNotice {

    public int enable;
    public String version;
    public int titleType;
    public int buttonType;
    public String agreementUrl;
    public String privacyUrl;
    public int visible;
    public int ageLevel;
    public int selected;

    public static PrivacyNotice parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PrivacyNotice notice = new PrivacyNotice();
        // optInt also accepts numeric strings, so "1" and 1 both read as 1; anything else reads as
        // 0.
        notice.enable = json.optInt("enable");
        notice.version = json.optString("version");
        notice.titleType = json.optInt("title_type");
        notice.buttonType = json.optInt("button_type");
        // The two URLs are read as given; an absent key gives an empty string, not null.
        notice.agreementUrl = json.optString("agreement_url");
        notice.privacyUrl = json.optString("privacy_url");
        notice.visible = json.optInt("visible");
        notice.ageLevel = json.optInt("age_level");
        notice.selected = json.optInt("selected");
        return notice;
    }

    @Override
    public String toString() {
        return "PrivacyNotice{enable=" + enable + ", version='" + version + "', titleType=" + titleType
                + ", buttonType=" + buttonType + ", agreementUrl='" + agreementUrl + "', privacyUrl='" + privacyUrl
                + "', visible=" + visible + ", ageLevel=" + ageLevel + ", selected=" + selected + "}";
    }
}
