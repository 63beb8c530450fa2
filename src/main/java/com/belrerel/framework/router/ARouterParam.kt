/*
 * Holds the ARouter path strings used with ARouter.build to open each screen, plus the FROM extra
 * key. AdDistributionRouter uses the web H5, work-detail and artist-detail paths.
 * LoginNavigationCallbackImpl uses LoginActivity and FROM to pass the path of a route an
 * interceptor blocked. Each value must exactly match, case included, the path registered on its
 * target screen.
 */
package com.belrerel.framework.router

/**
 * desc：ARouterParam
 */
class ARouterParam {
    /**
     * Being const vals in a companion, these are compile-time constants that can be used as
     * annotation arguments such as a route path and are inlined at call sites.
     */
    companion object {
        // WebView
        const val WebComActivity = "/com/webview"
        /**
         * ARouter groups routes by the first path segment. These web screens fall in the "com"
         * group, while most screens below, MainActivity included, share the "ui" group.
         */
        const val WebH5Activity = "/com/webh5"
        const val WebPdfActivity = "/com/web_pdf"
        //ui
        const val SplashActivity = "/ui/SplashActivity"
        const val SearchActivity = "/ui/SearchActivity"
        const val ArtistIntroActivity = "/ui/ArtistIntroActivity"
        const val AuthorWorksChainActivity = "/ui/AuthorWorksChainActivity"
        const val BackUpPvActivity = "/ui/BackUpPvActivity"
        const val ImportPvActivity = "/ui/ImportPvActivity"
        const val ConfirmPvActivity = "/ui/ConfirmPvActivity"
        const val AddressManagerActivity = "/ui/AddressManagerActivity"
        const val SelectAddressActivity = "/ui/SelectAddressActivity"
        const val AddAddressActivity = "/ui/AddAddressActivity"
        const val MySellActivity = "/ui/MySellActivity"
        const val LargeImgActivity = "/ui/LargeImgActivity"
        const val WXEntryActivity = "/ui/WXEntryActivity"
        // user
        const val SetPwdActivity = "/user/setPwd"
        /**
         * Login is the redirect target for interrupted navigation and receives the blocked route's
         * extras plus FROM.
         */
        const val LoginActivity = "/user/login"
        const val ForgetPwdActivity = "/user/forgetPwd"
        const val RegisterActivity = "/user/register"
        // main
        const val MainActivity = "/ui/MainActivity"
        // classification
        const val ClassificationListActivity = "/ui/ClassificationListActivity"
        // artist
        const val ArtistDetailsActivity = "/ui/artistDetailsActivity"
        // WorksDetails
        const val WorksDetailsActivity = "/ui/WorksDetailsActivity"
        // user
        const val PersonalCenterActivity = "/ui/PersonalCenterActivity"
        const val SettingActivity = "/ui/SettingActivity"
        const val MyOrderActivity = "/ui/MyOrderActivity"
        const val PersonalChangeActivity = "/ui/PersonalChangeActivity"
        const val WorksCrCertActivity = "/ui/WorksCrCertActivity"
        const val InExDetailsActivity = "/ui/InExDetailsActivity"
        const val OrderDetailsActivity = "/ui/OrderDetailsActivity"
        // param
        const val FROM = "FROM"
    }
}
