/*
 * Banner entry that plugs into XBanner by extending SimpleBannerInfo and supplying its picture and
 * caption.
 */
package com.belrerel.retrofit.entity

import com.stx.xhb.androidx.entity.SimpleBannerInfo

data class BannerBean(
    var id: String,
    var name: String,
    var image: String,
    var url: String
) : SimpleBannerInfo() {
    /**
     * The image string is handed back as the banner's picture source.
     */
    override fun getXBannerUrl(): Any? {

        return image
    }

    /**
     * The name field doubles as the banner title.
     */
    override fun getXBannerTitle(): String? {
        return name
    }
}
