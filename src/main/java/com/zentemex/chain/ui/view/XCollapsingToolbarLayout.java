/*
 * Extends the Material collapsing toolbar so scrim visibility can be read back and observed: each
 * flip of the shown flag is recorded and reported once to the single registered listener.
 */
package com.zentemex.chain.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private OnScrimsListener mListener;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last scrim state seen by setScrimsShown; it starts false, so a first call with false reports
     * nothing.
     */
    private boolean isScrimsShown;

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // The caller's animate flag is dropped and super always animates; the listener runs after
        // super and only when the state actually flips.
        super.setScrimsShown(shown, true);
        if (isScrimsShown != shown) {
            isScrimsShown = shown;
            if (mListener != null) {
                mListener.onScrimsStateChange(this, shown);
            }
        }
    }

    public boolean isScrimsShown() {
        return isScrimsShown;
    }

    public void setOnScrimsListener(OnScrimsListener listener) {
        mListener = listener;
    }

    public interface OnScrimsListener {

        void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown);
    }
}
