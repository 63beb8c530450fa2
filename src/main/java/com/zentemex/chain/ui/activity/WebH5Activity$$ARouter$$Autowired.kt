/*
 * Copies intent extras into a WebH5Activity when ARouter injection runs. It reads the string
 * extras "url" and "title" into the fields of the same names.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebH5Activity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: WebH5Activity = target as WebH5Activity
    substitute.url = substitute.intent.getStringExtra("url")
    // Either field becomes null when its extra is missing, replacing the empty-string default.
    substitute.title = substitute.intent.getStringExtra("title")
  }
}
