/*
 * Declares a view model with no members beyond what BaseViewModel provides.
 */
package com.zentemex.chain.model

class SplashModel : BaseViewModel()
