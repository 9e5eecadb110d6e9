/*
 * Exposes the privacy agreement settings to a web page. Because getAgreementConfig is marked
 * @JavascriptInterface, page script can call it once this object is added to a WebView. The JSON
 * is rebuilt from the PrivacyNotice on every call, so the page sees whatever the notice fields
 * hold at that moment.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import cn.draritro.gamesdk.fuse.bean.init.PrivacyNotice;

/**
 * 隐私政策页面的 KKKSDK 接口：页面可读取初始化下发的协议配置。
 */
public class YinSiJavaScript {
    private Context context;
    private PrivacyNotice notice;

    public YinSiJavaScript(Context context, PrivacyNotice notice) {
        this.context = context;
        this.notice = notice;
    }

    /**
     * 协议配置 {visible, ageLevel, selected}，与 getAgreementConfig 扩展函数给游戏的相同；没有配置时为 "{}"。
     */
    @JavascriptInterface
    public String getAgreementConfig() {
        JSONObject json = new JSONObject();
        // With a null notice no keys are added, so the result is "{}".
        if (notice != null) {
            try {
                json.put("visible", notice.visible);
                json.put("ageLevel", notice.ageLevel);
                json.put("selected", notice.selected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
