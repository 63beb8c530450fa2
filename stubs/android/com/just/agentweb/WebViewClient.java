package com.just.agentweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's WebViewClient, because AgentWeb is not served: android.webkit's client
 * plus what the AgentWeb builder set up: links of other apps (not http/https) open that app when
 * asked for, unknown ones are dropped when asked for, and a failed main page shows the error view.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    boolean openOtherApps;
    boolean interceptUnknownUrl;
    View errorView;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return false;
        if (openOtherApps) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return interceptUnknownUrl;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (errorView != null && request.isForMainFrame()) {
            view.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
