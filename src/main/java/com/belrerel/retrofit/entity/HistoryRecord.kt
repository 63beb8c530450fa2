package com.belrerel.retrofit.entity

import com.tencent.mmkv.MMKV

class HistoryRecord private constructor() {
    private var history = ""

    fun getHistory(): String? {
        val mmKv = MMKV.defaultMMKV()
        return mmKv?.getString("search_history","")
    }

    // Appends the entry to the comma-separated history unless it is already one of its entries
    fun setHistory(history: String) {
        val mmKv = MMKV.defaultMMKV()
        var str = mmKv?.getString("search_history", "")
        // Whole entries are compared: with "abc" stored, "ab" is still added. The first entry
        // gains a leading comma: "" becomes ",abc".
        if (!str!!.split(",").contains(history)) {
            str += ",$history"

        } else if (str.contains(history)) {
            return
        }
        mmKv?.encode("search_history",str)
    }
    fun clear() {
        val mmKv = MMKV.defaultMMKV()
        mmKv?.encode("search_history","")
    }

    init {
        val mmKv = MMKV.defaultMMKV()
        history = mmKv?.decodeString("search_history", "").toString()
    }

    companion object {
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: HistoryRecord by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HistoryRecord()
        }
    }
}
