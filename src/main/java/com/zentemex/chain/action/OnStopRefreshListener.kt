/*
 * Single no-argument callback, onStopRefresh, that passes no data.
 */
package com.zentemex.chain.action

interface OnStopRefreshListener {
    fun onStopRefresh()
}
