package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView's item text interface, because Android-PickerView is not served.
 * The picker shows getPickerViewText() for items that implement it, else toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
