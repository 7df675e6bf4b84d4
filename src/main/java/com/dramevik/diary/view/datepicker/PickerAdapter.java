/*
 * Declares what a picker wheel reads from its data: item count, item text by index, and maximum
 * text length.
 */
package com.dramevik.diary.view.datepicker;

public interface PickerAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
