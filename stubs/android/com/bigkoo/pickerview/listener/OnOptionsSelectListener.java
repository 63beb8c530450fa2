package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's options result listener, because Android-PickerView is not
 * served. The three indexes are the positions on the first, second and third wheel (0 for an
 * unused wheel).
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
