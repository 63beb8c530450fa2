/*
 * Sets MyOrderActivity.hasComplete from the intent's "has_complete" boolean extra, and keeps the
 * field's current value when the extra is absent.
 */
package com.zentemex.chain.ui.activity.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MyOrderActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other object passed in throws ClassCastException here.
        val substitute = `object` as MyOrderActivity
        substitute.hasComplete = substitute.intent.getBooleanExtra(
            "has_complete",
            substitute.hasComplete
        )

    }
}
