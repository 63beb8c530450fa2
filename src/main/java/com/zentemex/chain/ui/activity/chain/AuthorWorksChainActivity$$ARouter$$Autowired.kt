/*
 * Copies string extras from the launching Intent into an AuthorWorksChainActivity when ARouter
 * injects it. The extras title, type, chain, product_id and id go into the fields title,
 * chainType, chain, productId and id, so the extra named type lands in chainType.
 */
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
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if inject is given any target that is not an
    // AuthorWorksChainActivity.
    val substitute = target as AuthorWorksChainActivity
    // Callers send only some of these extras; a missing one keeps the field's default.
    substitute.title = substitute.getIntent().getStringExtra("title") ?: substitute.title
    substitute.chainType = substitute.getIntent().getStringExtra("type") ?: substitute.chainType
    substitute.chain = substitute.getIntent().getStringExtra("chain") ?: substitute.chain
    substitute.productId = substitute.getIntent().getStringExtra("product_id") ?: substitute.productId
    substitute.id = substitute.getIntent().getStringExtra("id") ?: substitute.id
  }
}
