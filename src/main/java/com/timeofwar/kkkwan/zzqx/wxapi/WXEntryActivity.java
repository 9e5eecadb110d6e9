/*
 * Entry point that WeChat calls back into. onCreate hands the intent to WxShareHelper.wxApi, which
 * dispatches to onReq or onResp. Responses are passed on to FuseWxApiHolder.wxApi, and the
 * activity closes on every path.
 */
package com.timeofwar.kkkwan.zzqx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.draritro.gamesdk.channel.util.FuseWxApiHolder;
import cn.draritro.gamesdk.fuse.util.share.WxShareHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口: 微信把分享结果交给 <包名>.wxapi.WXEntryActivity, 这里转给SDK的分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the api is missing or the intent is not handled, the activity closes at once, because
		// no callback will follow.
		if (WxShareHelper.wxApi == null || !WxShareHelper.wxApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (FuseWxApiHolder.wxApi != null) {
			// errCode and errStr pass through unchanged. The flag is "1" only for ERR_OK, and "0"
			// for any other code.
			FuseWxApiHolder.wxApi.onWxResp(resp.errCode, resp.errStr,
					resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
		}
		finish();
	}
}
