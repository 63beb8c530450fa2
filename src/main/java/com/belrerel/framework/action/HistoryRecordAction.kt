/*
 * Two callbacks that report which string entry was tapped or deleted.
 */
package com.belrerel.framework.action

interface HistoryRecordAction {

    /** 当条目被点击时回调 */
    fun onHistoryRecordItem(item: String)

    /** 当条目的删除按钮被点击时回调 */
    fun deleteHistoryRecord(item: String)
}
