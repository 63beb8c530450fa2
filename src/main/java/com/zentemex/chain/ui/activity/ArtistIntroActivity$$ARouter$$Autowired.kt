/*
 * Copies the launching intent's "data" extra into ArtistIntroActivity's mySetBean when injected,
 * leaving it null if the extra is absent.
 */
package com.zentemex.chain.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belrerel.retrofit.entity.MySetBean

class `ArtistIntroActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast fails for any target other than an ArtistIntroActivity.
        val substitute = target as ArtistIntroActivity
        substitute.mySetBean =
            substitute.getIntent().getSerializableExtra("data") as MySetBean?
    }
}
