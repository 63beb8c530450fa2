/*
 * Copies intent extras into a WebComActivity when ARouter injection runs. The string extra "url"
 * replaces url. The boolean extra "type" sets protocolType and keeps the field's current value
 * when absent.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebComActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: WebComActivity = target as WebComActivity
    // A missing "url" extra yields null, not the field's empty-string default.
    substitute.url = substitute.intent.getStringExtra("url")
    substitute.protocolType = substitute.intent.getBooleanExtra("type", substitute.protocolType)
  }
}
