package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the support design library's CoordinatorLayout, because the support library's view
 * classes are not served (the app uses androidx). The served refresh-layout-kernel 2.0.5 is built
 * against the support library and only asks whether a view is one (instanceof); no view ever is.
 */
public abstract class CoordinatorLayout extends ViewGroup {
    private CoordinatorLayout(Context context) {
        super(context);
    }
}
