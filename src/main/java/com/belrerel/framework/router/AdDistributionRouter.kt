/*
 * Turns an ad link into a screen launch. Links shaped native_type_id open the work-detail or
 * artist-detail screen with the id and name, and everything else opens the H5 web screen with url
 * and title. One shared instance is reached through the companion.
 */
package com.belrerel.framework.router

import com.alibaba.android.arouter.launcher.ARouter
import kotlin.LazyThreadSafetyMode

/**
 * desc：AdDistributionRouter
 */
class AdDistributionRouter private constructor() {

    /**
     * Example: "native_product_42" splits into native, product, 42 and opens the work detail with
     * id "42". "native_video_7" falls to the web screen. With more segments, only the third is
     * used as the id.
     */
    fun adRouterDistribution(url: String?, name: String?) {
        // native links look like "native_<type>_<id>"; anything else opens in the web page
        if (url.isNullOrEmpty() || !url.contains("native") || url.split("_").size < 3) {
            ARouter.getInstance().build(ARouterParam.WebH5Activity)
                    .withString("url", url)
                    .withString("title", name).navigation()
        } else {
            val urlArray = url.split("_")
            val id = urlArray[2]
            when (urlArray[1]) {
                "product" -> ARouter.getInstance()
                        .build(ARouterParam.WorksDetailsActivity)
                        .withString("id", id)
                        .withString("NAME", name).navigation()
                "artist" -> ARouter.getInstance()
                        .build(ARouterParam.ArtistDetailsActivity)
                        .withString("id", id)
                        .withString("NAME", name).navigation()
                else -> ARouter.getInstance().build(ARouterParam.WebH5Activity)
                        .withString("url", url)
                        .withString("title", name).navigation()
            }

        }
    }

    companion object {

        /**
         * SYNCHRONIZED lazy builds the single instance on first access, only once even when
         * threads race.
         */
        val instance: AdDistributionRouter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdDistributionRouter() }
    }
}
