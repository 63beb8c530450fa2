/*
 * Shows a full-window loading dialog whose image is loaded by Glide from http_loading_loading,
 * with the background left undimmed. The touchDismiss flag decides whether a back-key press is
 * swallowed. The cancel flags set in init are overwritten by onCreate, which Dialog runs on first
 * show, so they end up false.
 */
package com.belrerel.framework.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belrerel.framework.R

/**
* desc   : LoadingDialog
*/
class LoadingDialog(context: Context?) : Dialog(context!!, R.style.http_loading_dialog) {

    /**
     * 设置点击是否能取消
     */
    private var touchDismiss = true

    init {
        setContentView(R.layout.http_loading_dialog)
        window?.setDimAmount(0f)
        val ivLoading = findViewById<ImageView>(R.id.iv_loading)
        Glide.with(context!!)
            .load(R.drawable.http_loading_loading)
            .into(ivLoading)
        setCanceledOnTouchOutside(touchDismiss)
    }

    fun isTouchDismiss() = touchDismiss

    fun setTouchDismiss(isTouchDismiss: Boolean) {
        this.touchDismiss = isTouchDismiss
    }

    /**
     * Unlike setTouchDismiss, which changes only the back-key behaviour, this also updates both
     * cancel flags. If called before the first show, onCreate still resets those flags to false.
     */
    fun isTouchDismiss(isTouchDismiss: Boolean) {
        this.touchDismiss = isTouchDismiss
        setCancelable(isTouchDismiss)
        setCanceledOnTouchOutside(isTouchDismiss)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When touchDismiss is false, a back-key press is consumed here and never reaches Dialog's
        // own handling.
        if (!touchDismiss && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
