package com.belrerel.framework.event

/**
 * An EventBus message: type says what happened, params carries its text (a keyword, a code).
 */
class TypeEvent @JvmOverloads constructor(val type: Int, val params: String = "")
