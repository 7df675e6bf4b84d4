/*
 * Activity whose only work is to set the write-note layout and look up its WMTextEditor view.
 */
package com.dramevik.note.module.diary;

import android.os.Bundle;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.note.R;
import com.ylzhang.notelib.wmview.WMTextEditor;

public class WriteNoteActivity extends BaseActivity {

    private WMTextEditor textEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_note);
        textEditor = findViewById(R.id.textEditor);
    }
}
