/*
 * createAgentWeb, which go needs first, makes the WebView, passes the link flags and error view to
 * the client and adds both views to the parent; go loads the address, or about:blank for null or
 * empty.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb, because AgentWeb is not served: the builder puts an android.webkit
 * WebView (JavaScript and DOM storage on) into the given parent with the caller's client, and
 * go(url) loads the address.
 */
public class AgentWeb {

    public enum SecurityType {
        STRICT_CHECK
    }

    private AgentWeb() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient client = new WebViewClient();
        private int errorLayout;
        private int errorClickId;
        private boolean openOtherApps;
        private boolean interceptUnknownUrl;
        private WebView webView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        /** No progress bar is shown. */
        public Builder closeIndicator() {
            return this;
        }

        /**
         * The type is ignored here, while AgentWeb uses it to check JavaScript interfaces.
         */
        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        /** The layout shown when the main page fails; a tap on clickId (-1: anywhere) reloads. */
        public Builder setMainFrameErrorView(int layoutRes, int clickId) {
            errorLayout = layoutRes;
            errorClickId = clickId;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherApps = ways == DefaultWebClient.OpenOtherPageWays.DERECT;
            return this;
        }

        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public Builder createAgentWeb() {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            client.openOtherApps = openOtherApps;
            client.interceptUnknownUrl = interceptUnknownUrl;
            webView.setWebViewClient(client);
            parent.addView(webView, index, layoutParams);
            if (errorLayout != 0) {
                View error = LayoutInflater.from(activity).inflate(errorLayout, parent, false);
                error.setVisibility(View.GONE);
                parent.addView(error, layoutParams);
                View reload = errorClickId == -1 ? error : error.findViewById(errorClickId);
                if (reload != null) reload.setOnClickListener(v -> {
                    error.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                });
                client.errorView = error;
            }
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            webView.loadUrl(url == null || url.isEmpty() ? "about:blank" : url);
            return new AgentWeb();
        }
    }
}
