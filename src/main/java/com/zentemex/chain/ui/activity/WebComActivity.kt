/*
 * Displays one web page for a protocol screen. initData first injects url and protocolType through
 * ARouter, then builds an AgentWeb view inside agent_web that loads url, and then picks the title
 * from protocolType. The WebViewClient shows a loading dialog from page start to page finish and
 * cancels any load that hits an SSL error. The back arrow in the header closes the activity.
 */
package com.zentemex.chain.ui.activity

import android.graphics.Bitmap
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.LinearLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.BaseViewModel
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebViewClient
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * 普通公司的 WebVeiw
 */
class WebComActivity : BaseActivity<BaseViewModel>() {
    // Set from the "url" extra during injection, before initAgentWeb reads it. It is null when the
    // extra is missing.
    @JvmField
    var url: String? = ""

    // Chooses the title: true shows the user protocol string. False shows the private protocol
    // string, and false is also what stays when the "type" extra is absent.
    @JvmField
    var protocolType = false


    private var mAgentWeb: AgentWeb? = null


    override fun getViewModel(): BaseViewModel {
        return BaseViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    // Injection must come before initAgentWeb and initTitle, because both read the injected
    // fields. Otherwise url stays empty and the title falls back to the private protocol string.
    override fun initData() {
        //注入initARouter
        ARouter.getInstance().inject(this)
        initAgentWeb()
        initTitle()
    }

    private fun initTitle() {
        if (protocolType) {
            tv_center_text.text = resources.getString(R.string.user_protocol)
        } else {
            tv_center_text.text = resources.getString(R.string.private_protocol)
        }
    }

    override fun initListener() {
        iv_left_back.setOnClickListener(this)
    }


    /**
     * 初始化 WebView
     */
    private fun initAgentWeb() {
        // Fills agent_web at match-parent size and hides the progress indicator. It uses a custom
        // layout for main-frame errors, opens other pages directly and intercepts unknown URL
        // schemes before loading url.
        mAgentWeb =
            AgentWeb.with(this)
                .setAgentWebParent(agent_web, -1, LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url)
    }


    private val mWebViewClient: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, webUrl: String?, favicon: Bitmap?) {
            // The isFinishing check keeps page events from opening or closing the dialog once the
            // activity is going away.
            if (!isFinishing) {
                openLoadingDialog()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!isFinishing) {
                closeLoadingDialog()
            }
        }


        override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 证书无效时不继续加载
            handler?.cancel()
        }
    }

    /**
     * 点击监听
     */
    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
        //返回
            R.id.iv_left_back -> finish()
        }
    }


}
