/*
 * Fills OrderDetailsActivity's routed fields from its launch Intent extras. inject is called with
 * the activity itself, casts it, and copies the "data", "id", "product_id" and "has_order" extras
 * into the matching fields.
 */
package com.zentemex.chain.ui.activity.order;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belrerel.retrofit.entity.Order;

public class OrderDetailsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderDetailsActivity substitute = (OrderDetailsActivity) target;
    substitute.orderBean = (Order) substitute.getIntent().getSerializableExtra("data");
    substitute.orderId = substitute.getIntent().getStringExtra("id");
    substitute.productId = substitute.getIntent().getStringExtra("product_id");
    // The field's current value is the default, so a missing "has_order" extra leaves hasMyOrder
    // at false and the screen shows sell details.
    substitute.hasMyOrder = substitute.getIntent().getBooleanExtra("has_order", substitute.hasMyOrder);
  }
}
