package com.belrerel.framework.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Fields of a date, given as a Date or as "yyyy-MM-dd" text.
 */
object DateUtil {

    private fun calendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    private fun parse(date: String): Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)!!

    fun getYear(date: Date): Int = calendar(date).get(Calendar.YEAR)

    fun getYear(date: String): Int = getYear(parse(date))

    /**
     * Zero-based like Calendar.MONTH (January is 0), so it can go straight into Calendar.set.
     */
    fun getMonth(date: String): Int = calendar(parse(date)).get(Calendar.MONTH)

    fun getDay(date: String): Int = calendar(parse(date)).get(Calendar.DAY_OF_MONTH)
}
