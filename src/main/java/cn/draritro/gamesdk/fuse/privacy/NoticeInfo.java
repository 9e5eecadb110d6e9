/*
 * Holds the post-login notice parsed from a JSON object. Missing string keys become empty strings
 * and missing numbers become 0, through optString and optInt, so a notice without "force_show"
 * counts as 0.
 */
package cn.draritro.gamesdk.fuse.privacy;

import org.json.JSONObject;

/**
 * 登录后公告 ("login_notice" in init's "init_config"). forceShow 0 shows it at intervals only;
 * an empty h5UrlPortrait makes it a text notice, otherwise an H5 one per orientation.
 */
public class NoticeInfo {

    public String title;
    public String content;
    public int urlType;
    public String url;
    public String h5UrlLandscape;
    public String h5UrlPortrait;
    public int forceShow;

    public static NoticeInfo parse(JSONObject json) {
        if (json == null) {
            // A null object gives null, not an empty notice, so callers have to check the result.
            return null;
        }
        NoticeInfo notice = new NoticeInfo();
        notice.title = json.optString("title");
        notice.content = json.optString("content");
        // optInt also converts a numeric string such as "1"; any other value becomes 0.
        notice.urlType = json.optInt("url_type");
        notice.url = json.optString("url");
        notice.h5UrlLandscape = json.optString("h5_url_landscape");
        notice.h5UrlPortrait = json.optString("h5_url_portrait");
        notice.forceShow = json.optInt("force_show");
        return notice;
    }

    @Override
    public String toString() {
        return "NoticeInfo{title='" + title + "', content='" + content + "', urlType=" + urlType + ", url='" + url
                + "', h5UrlLandscape='" + h5UrlLandscape + "', h5UrlPortrait='" + h5UrlPortrait
                + "', forceShow=" + forceShow + "}";
    }
}
