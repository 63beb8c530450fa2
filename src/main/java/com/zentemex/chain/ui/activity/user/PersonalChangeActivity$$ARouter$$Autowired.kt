/*
 * When ARouter injects a PersonalChangeActivity, this copies the launching intent's "type" and
 * "title" extras into it. The activity keeps its current type when that extra is absent.
 */
package com.zentemex.chain.ui.activity.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name
class `PersonalChangeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PersonalChangeActivity
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
        substitute.title = substitute.intent.getStringExtra("title")
    }
}
