package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the support design library's AppBarLayout, because the support library's view
 * classes are not served (the app uses androidx). The served refresh-layout-kernel 2.0.5 is built
 * against the support library and only asks whether a view is one (instanceof); no view ever is.
 * The listener type is needed to load the kernel's check.
 */
public abstract class AppBarLayout extends LinearLayout {
    private AppBarLayout(Context context) {
        super(context);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
