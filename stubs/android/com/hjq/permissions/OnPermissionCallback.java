package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' result callback, because XXPermissions is not served.
 */
public interface OnPermissionCallback {
    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when a denied permission may not be asked for again. */
    void onDenied(List<String> permissions, boolean never);
}
