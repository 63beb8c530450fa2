/*
 * Shows toasts through BaseApp.context: plain short or long ones, centred ones, and ones built
 * from custom_toast_layout. Plain and centred toasts go through private overloads that stop on a
 * null context and store the newest Toast in a shared field. The custom toasts build their own
 * local Toast each time and never touch that field.
 */
package com.belrerel.framework.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.belrerel.framework.BaseApp
import com.belrerel.framework.R

/**
 * desc   : 显示Toast
 */
object ToastUtils {

    /**
     * Replaced on every plain or centred call without cancelling the previous toast.
     */
    private var toast: Toast? = null

    /**
     * 显示简单Toast
     */
    fun showShortToast(msg: String) {
        showShortToast(msg, BaseApp.context, Toast.LENGTH_SHORT)
    }
    /**
     * 显示较长时间简单Toast
     */
    fun showTextToastLongTime(msg: String) {
        // Goes through the same private overload as short toasts; only the length argument,
        // LENGTH_LONG, differs.
        showShortToast(msg, BaseApp.context, Toast.LENGTH_LONG)
    }

    private fun showShortToast(msg: String, context: Context?, length: Int) {
        // A null context makes the call a silent no-op instead of a crash.
        context ?: return
        toast = Toast.makeText(context, msg, length)
        toast?.show()
    }
    /**
     * 显示简单Toast
     */
    fun showCenterToast(msg: String) {
        showCenterToast(msg, BaseApp.context, Toast.LENGTH_SHORT)
    }

    private fun showCenterToast(msg: String, context: Context?, length: Int) {
        context ?: return
        toast = Toast.makeText(context, msg, length)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }

    /**
     * Toast短消息
     */
    fun customToast(msg : String) {
        // Inflating with a null parent means the layout's root layout params are not applied.
        val layout = LayoutInflater.from(BaseApp.context).inflate(R.layout.custom_toast_layout, null)
        val tvMessage = layout.findViewById<TextView>(R.id.tv_msg)
        tvMessage.text = msg
        val toast = Toast(BaseApp.context)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0 , 0)
        toast.duration = Toast.LENGTH_SHORT
        // Toast.view is deprecated from Android 11 (API level 30), where custom views are shown
        // only while the app is in the foreground.
        toast.view = layout
        toast.show()
    }

    /**
     * Toast长消息
     */
    fun customLongToast(msg : String) {
        val layout = LayoutInflater.from(BaseApp.context).inflate(R.layout.custom_toast_layout, null)
        val tvMessage = layout.findViewById<TextView>(R.id.tv_msg)
        tvMessage.text = msg
        val toast = Toast(BaseApp.context)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0 , 0)
        // Same steps as customToast; only the duration differs.
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

}
