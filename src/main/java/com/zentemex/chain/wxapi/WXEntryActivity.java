/*
 * Receives WeChat SDK callbacks: each intent goes to IWXAPI.handleIntent, which calls back onReq
 * or onResp on this activity. A successful response is read as an authorization, and its code is
 * posted on EventBus as TypeEvent 11. Cancel, denial and unsupported results show a localized
 * toast. The activity finishes after every response.
 */
package com.zentemex.chain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentemex.chain.R;
import com.belrerel.framework.event.TypeEvent;
import com.belrerel.framework.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {
	
	private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
        Intent intent = getIntent();
    	// The SDK parses the intent here and calls onReq or onResp on this handler.
    	api.handleIntent(intent, this);
        // Shows a toast when no WeChat client is installed, but the intent is still handled above.
        if (!api.isWXAppInstalled()){
            ToastUtils.INSTANCE.customToast("未检测到微信客户端,无法进行微信支付");
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that a later getIntent() returns this newest one rather
		// than the launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Successful responses are read as SendAuth.Resp, whose code field carries the
			// authorization code that goes to subscribers.
			String code = ((SendAuth.Resp) resp).code;
			EventBus.getDefault().post(new TypeEvent(11,code));
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtils.INSTANCE.customToast(getString(R.string.send_cancel));
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtils.INSTANCE.customToast(getString(R.string.send_denied));
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			ToastUtils.INSTANCE.customToast(getString(R.string.error_unsupported));
			break;
		}
        // Finishes for every code, including codes not listed above such as ERR_COMM, which show
        // no toast.
        finish();
	}
}
