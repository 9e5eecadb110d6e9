/*
 * Turns a share into its text: the extra link built by ShareUrlBuilder, with the description
 * placed in front when there is one.
 */
package cn.draritro.gamesdk.fuse.util.share;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.gamesdk.fuse.bean.share.ShareInfo;

/**
 * 分享文案: the share's description followed by its extra link (extraUrl carrying the same share
 * parameters as the main link, ShareUrlBuilder). WxShareHelper shares it as the description.
 */
public class ShareContentBuilder {

    /**
     * Returns the text, or null when the extra link cannot be built.
     */
    public static String build(Context context, ShareInfo shareInfo) {
        // The temporary ShareInfo copies only shareId and puts extraUrl where the main link would
        // go, so ShareUrlBuilder builds the extra link the same way it builds the main one.
        ShareInfo extra = new ShareInfo();
        extra.shareId = shareInfo.shareId;
        extra.url = shareInfo.extraUrl;
        String extraLink = ShareUrlBuilder.buildShareUrl(context, extra);
        if (extraLink == null) {
            return null;
        }
        // For desc "来玩" and link L, the result is "来玩\nL"; an empty or null desc gives just L.
        return TextUtils.isEmpty(shareInfo.desc) ? extraLink : shareInfo.desc + "\n" + extraLink;
    }
}
