/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to a WeChat API
 * object, which calls back onReq or onResp. Each callback passes its message to the
 * WechatLoginHelper singleton only if that helper has been created.
 */
package com.belnenia.wxapi;

import android.os.Bundle;

import com.belnenia.base.BaseActivity;
import com.belnenia.third.WechatLoginHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(
				getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (WechatLoginHelper.isCreated()) {
			WechatLoginHelper.instance().onReq(req);
		}
		// Finishes whether or not a helper exists, so a message is simply dropped when none has
		// been created.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (WechatLoginHelper.isCreated()) {
			WechatLoginHelper.instance().onResp(resp);
		}
		finish();
	}
}
