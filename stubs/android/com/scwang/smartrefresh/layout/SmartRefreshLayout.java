package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x, because 1.x is not served: the served 2.x layout
 * (refresh-layout-kernel) under the 1.x name. The kernel ships no header or footer, so a plain
 * spinner serves as both, which also turns load-more on as 1.x's default footer did.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new Spinner(context));
        setDefaultRefreshFooterCreator((context, layout) -> new Spinner(context));
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static final class Spinner extends SimpleComponent implements RefreshHeader, RefreshFooter {
        Spinner(Context context) {
            super(context, null, 0);
            int size = (int) (28 * context.getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT);
            addView(new ProgressBar(context), params);
        }
    }
}
