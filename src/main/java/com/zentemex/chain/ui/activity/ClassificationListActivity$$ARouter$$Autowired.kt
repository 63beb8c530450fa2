/*
 * Copies launch extras into a ClassificationListActivity. The integer "id" goes to childId and
 * keeps the field's current value when absent. The "title" string overwrites title, so title
 * becomes null when that extra is missing.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `ClassificationListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: ClassificationListActivity = `object` as ClassificationListActivity
    substitute.childId = substitute.intent.getIntExtra("id", substitute.childId)
    substitute.title = substitute.intent.getStringExtra("title")
  }
}
