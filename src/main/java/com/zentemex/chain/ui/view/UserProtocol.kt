/*
 * Works like ServiceProtocol, except that a tap passes Config's user protocol link and type true
 * to the /com/webview route.
 */
package com.zentemex.chain.ui.view

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.belrerel.framework.config.Config

class UserProtocol constructor(private val mContext: Context) : ClickableSpan() {
    /**
     * Looked up once, when the span is created, and reused on each draw.
     */
    private val color: Int = mContext.resources!!.getColor(R.color.color_74d6c1)

    override fun onClick(view: View) {
        ARouter.getInstance().build("/com/webview")
            .withString("url", Config.instance.userProtocol)
            .withBoolean("type",true)
            .navigation()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The default link style comes from super; its color and underline are then replaced here.
        ds.color = color
        ds.isUnderlineText = false
    }
}
