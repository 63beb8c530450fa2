/*
 * Gathers, in one object, the string keys and request codes the app shares, grouped under general,
 * framework and business use. Each value is a compile-time constant, so it is inlined where it is
 * used.
 */
package com.belrerel.framework.config

object Constant {

    /**
     *通用
     */
    const val TOKEN: String = "token"
    /**
     * A key is matched by its exact string value, so changing a value here stops lookups from
     * finding anything stored under the old value.
     */
    const val DATA: String = "data"
    const val SEARCH_HISTORY: String = "search_history"
    const val CHAIN: String = "chain"
    const val SIM: String = "sim"
    const val INDEX: String = "index"
    const val ADDRESS: String = "ADDRESS"
    const val PRIVATE_KEY: String = "PRIVATE_KEY"
    const val PASSWORD: String = "PASSWORD"
    const val NAME: String = "NAME"
    const val VERIFY_CODE: String = "VERIFY_CODE"
    const val CHAIN_PAGE: String = "chain_page"
    const val HAS_COMPLETE: String = "has_complete"
    const val HAS_ORDER: String = "has_order"

    /**
     *框架用
     */
    const val REQUEST_CODE = 1
    const val RESULT_CODE = 2
    /**
     * Config.getBaseUrl reads a saved server address from MMKV under this key; an empty value
     * there means the default address is used.
     */
    const val DOMAIN_URL = "domain_url"

    /**
     *业务用
     */
    const val USER_PHONE: String = "USER_PHONE"
    const val USER_NAME: String = "USER_NAME"
    const val ID_CARD: String = "id_card"
    const val IS_LOGIN: String = "is_login"
    const val USER_TOKEN: String = "USER_TOKEN"
    const val USER_ID: String = "USER_ID"
    const val ID: String = "id"
    const val KEYWORD: String = "key_word"
    const val TYPE: String = "type"
    const val MOBILE: String = "mobile"
    const val INTRODUCE: String = "introduce"
    const val EDIT: String = "edit"
    const val PRODUCT_ID: String = "product_id"
    /**
     * CommodityFragment.newInstance puts its title into the fragment arguments under this key.
     */
    const val TITLE: String = "title"
    const val VERIFY_STATUS: String = "verify_status"
}
