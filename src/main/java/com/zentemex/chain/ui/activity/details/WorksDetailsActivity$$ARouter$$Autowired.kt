/*
 * Fills a WorksDetailsActivity from its launching Intent when ARouter injects it: the serializable
 * extra data becomes workBean, and the string extras id and NAME become productId and productName.
 */
package com.zentemex.chain.ui.activity.details

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belrerel.retrofit.entity.CollectionList

/**
 * ARouter 按类名查找此注入器
 */
class `WorksDetailsActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as WorksDetailsActivity
    // Absent extras overwrite the fields' defaults with null, and the cast throws
    // ClassCastException if data holds something other than a CollectionList.
    substitute.workBean = substitute.getIntent().getSerializableExtra("data") as CollectionList?
    substitute.productId = substitute.getIntent().getStringExtra("id")
    substitute.productName = substitute.getIntent().getStringExtra("NAME")
  }
}
