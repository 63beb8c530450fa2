/*
 * Acts only when an interceptor blocks a route: it opens login carrying the blocked route's extras
 * and its path under FROM.
 */
package com.belrerel.framework.router

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

/**
 * desc   : 拦截器回调实现
 */
class LoginNavigationCallbackImpl : NavigationCallback {
    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }

    override fun onArrival(postcard: Postcard?) {
    }

    override fun onInterrupt(postcard: Postcard) {
        val path = postcard.path
        val extras = postcard.extras
        // with(extras) comes first so that FROM is added to that bundle, not replaced by it.
        ARouter.getInstance().build(ARouterParam.LoginActivity)
            .with(extras)
            .withString(ARouterParam.FROM, path)
            .navigation()
    }
}
