// Stand-in for the note editor library (com.ylzhang.notelib.wmview): a plain editable text view.
package com.ylzhang.notelib.wmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class WMTextEditor extends EditText {
    public WMTextEditor(Context context) {
        super(context);
    }

    public WMTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
