/*
 * Copies the "PRIVATE_KEY" string extra from a BackUpPvActivity's launching intent into its
 * privateKey field when ARouter injects that activity; any other target type makes the cast fail
 * with ClassCastException.
 */
package com.zentemex.chain.ui.activity.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter locates this injector by the class name
class `BackUpPvActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as BackUpPvActivity

        substitute.privateKey = substitute.intent.getStringExtra("PRIVATE_KEY")
    }
}
