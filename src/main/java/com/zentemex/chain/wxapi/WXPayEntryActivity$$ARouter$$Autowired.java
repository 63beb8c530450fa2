/*
 * ARouter injector that sets WXPayEntryActivity.orderBean from the launching intent's "data"
 * extra. It runs when ARouter.inject is called on the activity.
 */
package com.zentemex.chain.wxapi;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belrerel.retrofit.entity.ChainPayBean;

public class WXPayEntryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  @SuppressWarnings("ConstantConditions")
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WXPayEntryActivity substitute = (WXPayEntryActivity)target;
    // A missing extra leaves orderBean null, and an extra of another type throws
    // ClassCastException.
    substitute.orderBean = (ChainPayBean) substitute.getIntent().getSerializableExtra("data");
  }
}
