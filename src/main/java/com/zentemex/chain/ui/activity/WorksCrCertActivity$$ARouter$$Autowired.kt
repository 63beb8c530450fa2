/*
 * Fills the target activity's productInfo from the Intent extra "data" when the router injects
 * parameters into it.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belrerel.retrofit.entity.ProductInfoBean

/**
 * 路由参数注入：从 Intent 的 "data" 中读取 productInfo
 */
class `WorksCrCertActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WorksCrCertActivity
        // The nullable cast leaves productInfo null when the extra is absent, but an extra of
        // another type throws ClassCastException.
        substitute.productInfo = substitute.intent.getSerializableExtra("data") as ProductInfoBean?
    }
}
