package com.zentemex.chain.model

/**
 * ViewModel with no members beyond the inherited api field.
 */
class AboutModel : BaseViewModel() {}
