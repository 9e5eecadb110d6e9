/*
 * Parses the share answer into one ShareInfo. parse accepts either a JSON object or an array; for
 * an array only the first element is read, and an empty array gives null. Unparseable or null text
 * also gives null. parse never sets the path and result fields.
 */
package cn.draritro.gamesdk.fuse.bean.share;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One share config from the SDK server's share answer (an object, or a list whose first entry is
 * taken). imagePath, iconPath and extraResult are filled on the device after download/building.
 */
public class ShareInfo {

    public String id;
    public String shareId;
    /** 1: a web page link, 2: an image */
    public int type;
    public String title;
    public String desc;
    /** the landing page; ShareUrlBuilder appends the encrypted share parameters */
    public String url;
    public String imageUrl;
    public String iconUrl;
    public String extraUrl;

    public String imagePath;
    public String iconPath;
    public String extraResult;

    public static ShareInfo parse(String data) {
        try {
            JSONObject json;
            // Trimmed first so that leading whitespace does not hide the opening bracket of a
            // list.
            String trimmed = data.trim();
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                if (array.length() == 0) {
                    return null;
                }
                // getJSONObject throws if the first element is not an object, which the catch
                // below turns into null.
                json = array.getJSONObject(0);
            } else {
                json = new JSONObject(trimmed);
            }
            ShareInfo info = new ShareInfo();
            info.id = json.optString("id");
            // share_id falls back to id, so an answer with only id fills both fields.
            info.shareId = json.optString("share_id", info.id);
            // type defaults to 1 when the key is missing.
            info.type = json.optInt("type", 1);
            info.title = json.optString("title");
            info.desc = json.optString("desc");
            info.url = json.optString("url");
            info.imageUrl = json.optString("image_url");
            info.iconUrl = json.optString("icon_url");
            info.extraUrl = json.optString("extra_url");
            return info;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "ShareInfo{id='" + id + "', shareId='" + shareId + "', type=" + type + ", title='" + title + "', url='"
                + url + "', imageUrl='" + imageUrl + "', iconUrl='" + iconUrl + "', extraUrl='" + extraUrl + "'}";
    }
}
