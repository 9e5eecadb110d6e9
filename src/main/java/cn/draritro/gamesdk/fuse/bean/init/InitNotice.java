/*
 * Reads the init_notice section into fields for the notice display; a missing section gives null.
 * Missing text keys become empty strings and missing numbers 0, so an answer without url_type or
 * expire_type reads as 0 for both.
 */
package cn.draritro.gamesdk.fuse.bean.init;

import org.json.JSONObject;

/**
 * init 返回的公告 ("init_notice"). urlType 1 opens url in the browser, 0 in the SDK's web page;
 * expireType 0 shows the notice at intervals, otherwise always; blockLogin 1 ends the game from
 * the notice; halfUrl/fullUrl are H5 notices for portrait/landscape.
 */
public class InitNotice {

    public String title;
    public String content;
    public int urlType;
    public String url;
    public String fullUrl;
    public String halfUrl;
    public int expireType;
    public int blockLogin;

    public static InitNotice parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        InitNotice notice = new InitNotice();
        notice.title = json.optString("title");
        notice.content = json.optString("content");
        notice.urlType = json.optInt("url_type");
        notice.url = json.optString("url");
        notice.fullUrl = json.optString("full_url");
        // half_url and full_url are read independently; either may be empty while the other is
        // set.
        notice.halfUrl = json.optString("half_url");
        notice.expireType = json.optInt("expire_type");
        // block_login reads as 0 unless the answer sends it.
        notice.blockLogin = json.optInt("block_login");
        return notice;
    }

    @Override
    public String toString() {
        return "InitNotice{title='" + title + "', content='" + content + "', urlType=" + urlType + ", url='" + url
                + "', fullUrl='" + fullUrl + "', halfUrl='" + halfUrl + "', expireType=" + expireType
                + ", blockLogin=" + blockLogin + "}";
    }
}
