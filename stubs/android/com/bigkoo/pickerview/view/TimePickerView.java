package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's time picker, because Android-PickerView is not served: year,
 * month and day wheels as the type flags show them, within the range date. Hidden wheels keep the
 * set date's values.
 */
public class TimePickerView extends BasePickerView {

    private final Wheel[] wheels = {addWheel(), addWheel(), addWheel()};
    private final Calendar start;
    private final Calendar end;
    private final Calendar selected;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : date(1900, Calendar.JANUARY, 1);
        end = options.endDate != null ? options.endDate : date(2100, Calendar.DECEMBER, 31);
        selected = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        int[] min = {start.get(Calendar.YEAR), 1, 1};
        int[] max = {end.get(Calendar.YEAR), 12, 31};
        int[] value = {selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < 3; i++) {
            String label = options.labels != null && options.labels[i] != null ? options.labels[i] : "";
            wheels[i].setFormatter(v -> v + label);
            wheels[i].setMinValue(min[i]);
            wheels[i].setMaxValue(max[i]);
            wheels[i].setValue(Math.max(min[i], Math.min(value[i], max[i])));
            wheels[i].setWrapSelectorWheel(options.cyclic);
            // Only the year, month and day flags are read, so no hour, minute or second wheel ever
            // shows as Android-PickerView's other three flags would give, and months and days keep
            // their full span even in the range's first and last year.
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
        }
        wheels[0].onChange = this::fitDays;
        wheels[1].onChange = this::fitDays;
        fitDays();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private void fitDays() {
        wheels[2].setMaxValue(date(wheels[0].getValue(), wheels[1].getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Delivers the wheels' date, held within the range date. */
    @Override
    public void returnData() {
        if (options.timeSelectListener == null) return;
        Calendar picked = (Calendar) selected.clone();
        picked.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue());
        if (picked.before(start)) picked = start;
        if (picked.after(end)) picked = end;
        options.timeSelectListener.onTimeSelect(picked.getTime(), clickView);
    }
}
