package com.quavatra.base.view.datepicker;

import android.view.View;

/**
 * Told when a picker's choice is confirmed; the date picker passes its title view and -1.
 */
public interface OnPickerSelectListener {
    void onSelect(View v, int position);
}
