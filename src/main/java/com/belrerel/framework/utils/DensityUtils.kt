package com.belrerel.framework.utils

import android.content.Context
import com.belrerel.framework.BaseApp

/**
* desc   : DensityUtils
*/
class DensityUtils {
    companion object {
        /**
         * dp转px
         *
         * @param dp dp值
         * @return 值
         */
        fun dp2px(ctx: Context, dp: Float): Int {
            val scale = ctx.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10dp
            // at density 2.75 gives 27.5 + 0.5, so 28px.
            return (dp * scale + 0.5f).toInt()
        }

        fun dp2px(dp: Float): Int {
            // BaseApp.context must be set before this overload is first called.
            val scale = BaseApp.context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }

        /**
         * px转dp
         *
         * @param px px值
         * @return 值
         */
        fun px2dp(ctx: Context, px: Int): Float {
            val scale = ctx.resources.displayMetrics.density
            // Not rounded, so px2dp(dp2px(x)) can differ slightly from x.
            return px / scale
        }

        /**
         * Value of px value of sp.
         *
         * @param pxValue The value of px.
         * @return The value of sp.
         */
        fun px2sp(context: Context, pxValue: Float): Int {
            // scaledDensity includes the user's font-size setting, unlike density.
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (pxValue / fontScale + 0.5f).toInt()
        }

        /**
         * Value of sp to value of px.
         *
         * @param context context
         * @param spValue The value of sp.
         * @return The value of px.
         */
        fun sp2px(context: Context, spValue: Float): Float {
            val fontScale = context.resources.displayMetrics.scaledDensity
            // Rounded to whole pixels, then returned as Float: 14sp at scaledDensity 3.0 gives
            // 42.0.
            return (spValue * fontScale + 0.5f).toInt().toFloat()
        }
    }

}
