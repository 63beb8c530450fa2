package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's custom layout hook, because Android-PickerView is not served:
 * gets the caller's inflated layout (shown above the wheels) to wire its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
