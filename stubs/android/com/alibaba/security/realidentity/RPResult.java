package com.alibaba.security.realidentity;

/**
 * Stand-in for the real-identity SDK's verification result, because that SDK is not served.
 * A plain class of constants (callers compare it in when/else branches).
 */
public final class RPResult {
    public static final RPResult AUDIT_PASS = new RPResult(1);
    public static final RPResult AUDIT_FAIL = new RPResult(2);
    public static final RPResult AUDIT_NOT = new RPResult(-1);

    public final int code;

    private RPResult(int code) {
        this.code = code;
    }
}
