package com.stx.xhb.androidx.entity;

/**
 * Stand-in for XBanner's banner item base, because XBanner is not served.
 */
public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();

    public String getXBannerTitle() {
        return null;
    }
}
