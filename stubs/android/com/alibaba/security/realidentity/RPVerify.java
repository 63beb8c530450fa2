package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the real-identity SDK, because that SDK is not served. It opens no camera and
 * checks nobody: a non-empty token passes, a null or empty one fails. The answer comes on the
 * main thread, posted after start returns.
 */
public final class RPVerify {

    private RPVerify() {
    }

    public static void start(Context context, String token, RPEventListener listener) {
        final RPResult result = token != null && !token.isEmpty() ? RPResult.AUDIT_PASS : RPResult.AUDIT_FAIL;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFinish(result, String.valueOf(result.code), result == RPResult.AUDIT_PASS ? "success" : "empty token"));
    }
}
