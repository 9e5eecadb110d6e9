/*
 * Builds a share link by appending two encrypted query parameters to the ShareInfo URL. p holds a
 * JSON payload of app return links, share id, device and user identifiers, AES-encrypted under a
 * fresh random 16-character key, and ts holds that key encrypted with an embedded RSA public key;
 * both are URL-encoded. Any exception, including a null shareInfo or URL, is printed and makes the
 * method return null.
 */
package cn.draritro.gamesdk.fuse.util.share;

import android.content.Context;

import cn.draritro.gamesdk.base.cipher.AesTools;
import cn.draritro.gamesdk.base.cipher.RsaTools;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.fuse.bean.share.ShareInfo;
import cn.draritro.gamesdk.fuse.http.VolleyHttp;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ShareUrlBuilder {

    public static String buildShareUrl(Context context,ShareInfo shareInfo) {
        String shareUrl = null;
        try {
            // A new key per call, so each share link carries its own key inside ts.
            String key = VolleyHttp.randomString(16);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url_scheme","3ksdk"+"://");
            // An Android intent URI with this app's package name, sent in the payload alongside
            // the plain scheme.
            jsonObject.put("intent","intent://3ksdk/#Intent;scheme=3ksdk;package=" + context.getPackageName() + ";end");
            jsonObject.put("share_id", shareInfo.shareId);
            jsonObject.put("imei", CommonParamMap.get("imei"));
            jsonObject.put("utma",CommonParamMap.get("utma"));
            jsonObject.put("user_id", CommonBackLoginInfo.getInstance().userId);
            jsonObject.put("package_id",CommonParamMap.get("package_id"));

            String sParams = AesTools.encrypt(key, jsonObject.toString());
            sParams = URLEncoder.encode(sParams);
            // Only the short AES key goes through RSA; the payload itself is AES-encrypted above.
            String ts = RsaTools.encryptByPublicKey(key,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBV5PXzLuosh9IRqMu+i/ZOWq7JfXgW/3Aj7wnoGO5temaXOkGfaBJp0qtfWfh3Y0Bn1wRRPTYFT80i3q/tlVgkB9q6dsTnpD6lMEG8Ls+hl7gD7c+pwcEJFH6eRaKPNxUpi62l99PQSNHpGis3SnM2mR8YU9WKGOo9+lY2UbQ3wIDAQAB");
            ts = URLEncoder.encode(ts);
            Logger.d("share make url 参数："+jsonObject.toString());

            StringBuffer url = new StringBuffer();
            url.append("&p=" + sParams);
            url.append("&ts=" + ts);
            // Worked example: url?x=1 becomes url?x=1&p=...&ts=..., while a URL with no query gets
            // ?a=1 first so the ampersands stay valid.
            if (shareInfo.url.contains("?")) {
                shareUrl = shareInfo.url+url.toString();
            } else {
                shareUrl = shareInfo.url+"?a=1"+url.toString();
            }

            Logger.d("share make url="+shareUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareUrl;
    }
}
