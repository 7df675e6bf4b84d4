/*
 * Supplies a picker with consecutive integers computed from the index, so no list is kept.
 */
package com.quavatra.base.view.datepicker;

import com.dramevik.diary.view.datepicker.PickerAdapter;

/**
 * The whole numbers from minValue to maxValue, each written with format (e.g. "%02d") if given.
 */
public class NumericPickerAdapter implements PickerAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericPickerAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericPickerAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Example: 1 to 12 gives 12 items; a maxValue below minValue gives zero or a negative
        // count.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last items are compared. For example, 1 to 12 with no format gives
        // max(1, 2) = 2. There must be at least one item, because getItem returns null out of
        // range.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
