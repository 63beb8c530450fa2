/*
 * setPicker hides the wheels whose lists are null and puts the first wheel at options.option1;
 * changes on wheels 0 and 1 refill the next wheel; returnData reports the positions, with 0 for a
 * hidden wheel.
 */
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Stand-in for Android-PickerView's options picker, because Android-PickerView is not served: one
 * to three linked wheels; moving a wheel refills the wheels after it from the lists for its
 * position.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final Wheel[] wheels = {addWheel(), addWheel(), addWheel()};
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheels[0].onChange = () -> {
            if (items2 != null) fill(wheels[1], at(items2, wheels[0].getValue()), wheels[1].getValue());
        };
        wheels[1].onChange = () -> {
            if (items3 != null) fill(wheels[2], at(at(items3, wheels[0].getValue()), wheels[1].getValue()), wheels[2].getValue());
        };
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items2 = options2Items;
        items3 = options3Items;
        wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        fill(wheels[0], options1Items, options.option1);
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private void fill(Wheel wheel, List<?> items, int value) {
        int count = items == null ? 0 : items.size();
        // A null or empty list still gives the wheel one blank entry.
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(options.cyclic);
        wheel.setValue(Math.max(0, Math.min(value, texts.length - 1)));
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener == null) return;
        options.optionsSelectListener.onOptionsSelect(wheels[0].getValue(),
                items2 == null ? 0 : wheels[1].getValue(), items3 == null ? 0 : wheels[2].getValue(), clickView);
    }
}
