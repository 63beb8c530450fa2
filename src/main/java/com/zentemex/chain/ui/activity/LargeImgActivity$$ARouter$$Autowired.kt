/*
 * Copies launch extras into a LargeImgActivity. The serializable "imgList" is cast to a nullable
 * ArrayList of strings and becomes null when absent. The integer "position" keeps the field's
 * current value when that extra is missing.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `LargeImgActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: LargeImgActivity = `object` as LargeImgActivity
    substitute.imgList = substitute.intent.getSerializableExtra("imgList") as ArrayList<String>?
    substitute.position = substitute.intent.getIntExtra("position", substitute.position)
  }
}
