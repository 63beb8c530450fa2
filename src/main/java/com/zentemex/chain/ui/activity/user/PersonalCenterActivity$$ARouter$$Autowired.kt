/*
 * Fills PersonalCenterActivity.mineBean from the launching intent's "data" serializable extra
 * whenever ARouter injects that activity.
 */
package com.zentemex.chain.ui.activity.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belrerel.retrofit.entity.MyIndexBean

// ARouter finds this class by its name when injecting PersonalCenterActivity
class `PersonalCenterActivity$$ARouter$$Autowired` : ISyringe {
	private var serializationService: SerializationService? = null
	override fun inject(target: Any?) {
		serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
		// A target that is not a PersonalCenterActivity throws ClassCastException here.
		val substitute = target as PersonalCenterActivity
		// A missing extra leaves mineBean null.
		substitute.mineBean = substitute.intent.getSerializableExtra("data") as MyIndexBean?
	}
}
