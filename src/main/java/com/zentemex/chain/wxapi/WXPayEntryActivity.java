/*
 * Receives WeChat Pay results. ARouter first fills orderBean from the intent, then IWXAPI parses
 * the intent and calls onResp. Only pay responses are acted on: success posts TypeEvent 5 on
 * EventBus, a general error posts TypeEvent 6, and a cancel shows a toast. The activity then
 * finishes. Responses of any other type leave it open.
 */
package com.zentemex.chain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belrerel.framework.event.TypeEvent;
import com.belrerel.framework.utils.ToastUtils;
import com.belrerel.retrofit.entity.ChainPayBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity  extends Activity implements IWXAPIEventHandler{

	private static String TAG = "MicroMsg.WXEntryActivity";
	@Autowired
	ChainPayBean orderBean = null;
    private IWXAPI api;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before orderBean is read, because the generated injector copies the "data"
		// extra only here.
		ARouter.getInstance().inject(this);
		api = WXAPIFactory.createWXAPI(this, null);
        Intent intent = getIntent();
    	api.handleIntent(intent, this);
        if (!api.isWXAppInstalled()){
            ToastUtils.INSTANCE.customToast("未检测到微信客户端,无法进行微信支付");
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent() in step with the newest intent delivered to this running activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Non-pay responses skip the switch and also skip finish(), so the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    EventBus.getDefault().post(new TypeEvent(5));
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    // ERR_COMM is the SDK's general failure code, so subscribers get a separate
                    // failure event for it.
                    EventBus.getDefault().post(new TypeEvent(6));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.INSTANCE.customToast("用户取消支付");
                    break;
            }
            // Also runs for pay codes not handled above, which finish without posting anything.
            finish();
        }
	}
}
