package com.zentemex.chain.ui.activity.chain

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter 按类名查找此注入器
 */
class `AuthorWorksChainActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    // Fetched on every inject call; the remaining steps here do not use it.
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Throws ClassCastException if ARouter hands over any other target type.
    val substitute = target as AuthorWorksChainActivity
    // A missing extra yields null, so each field ends up null rather than keeping its default.
    substitute.title = substitute.getIntent().getStringExtra("title")
    substitute.chainType = substitute.getIntent().getStringExtra("type")
    substitute.chain = substitute.getIntent().getStringExtra("chain")
    substitute.productId = substitute.getIntent().getStringExtra("product_id")
    substitute.id_2 = substitute.getIntent().getStringExtra("id")
  }
}
