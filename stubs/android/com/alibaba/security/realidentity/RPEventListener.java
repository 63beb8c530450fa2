package com.alibaba.security.realidentity;

/**
 * Stand-in for the real-identity SDK's result listener, because that SDK is not served.
 */
public abstract class RPEventListener {
    public abstract void onFinish(RPResult result, String code, String msg);
}
