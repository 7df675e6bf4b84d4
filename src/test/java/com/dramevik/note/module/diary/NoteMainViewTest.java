/*
 * Saves three diaries through the app's DAO, one flagged deleted, then hosts NoteMainView in a
 * plain Activity and reads its RecyclerView rows. The adapter reports three items for two live
 * notes, and position 0 spans both columns in grid mode. The imgRight button flips between one
 * column and a two-column grid, and the choice is stored as note_main_block (1 for grid, 0 for
 * list). A new view reads that value back when it is built. The two notes are expected in opposite
 * orders in list and grid modes. The test ends by checking that WriteNoteActivity's editor keeps a
 * line break.
 */
package com.dramevik.note.module.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/**
 * The notes list toggles between one column and a two-column grid and keeps the choice;
 * each note shows its text without picture tags and its age or date. WriteNoteActivity holds the
 * editor.
 */
public class NoteMainViewTest extends AppTestBase {

    @Test
    public void notesToggleBetweenListAndGridAndKeepTheChoice() {
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.JANUARY, 2, 9, 30);
        // The row text is expected to drop the img tag and the trailing newline, and a time five
        // minutes back is shown as "5分钟前".
        saveDiary("买牛奶<img src=\"a.jpg\"/>\n", System.currentTimeMillis() - 5 * 60 * 1000, null, 0);
        saveDiary("读完第三章", old.getTimeInMillis(), null, 0);
        // delete = 1 keeps this note out of the list.
        saveDiary("已删除", System.currentTimeMillis(), null, 1);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoteMainView notes = new NoteMainView(host);
        host.setContentView(notes);
        idle();
        RecyclerView list = notes.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // In list mode the older note sits at position 1 and shows a full date rather than a
        // relative age.
        assertEquals("读完第三章 2020年01月02日", row(list, 1));
        assertEquals("买牛奶 5分钟前", row(list, 2));

        notes.findViewById(R.id.imgRight).performClick();
        idle();
        assertEquals(1, RhythmUtil.getInt("note_main_block", 0));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Position 0 takes both grid columns, so the note rows start at position 1.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals("买牛奶 5分钟前", row(list, 1));
        assertEquals("读完第三章 2020年01月02日", row(list, 2));

        // A fresh view with no click yet must come up as a grid, which proves the stored choice is
        // read at construction.
        NoteMainView reopened = new NoteMainView(host);
        host.setContentView(reopened);
        idle();
        list = reopened.findViewById(R.id.recyclerview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        reopened.findViewById(R.id.imgRight).performClick();
        idle();
        // The default of 1 passed to the lookup means a 0 can only come from the toggle's own
        // write.
        assertEquals(0, RhythmUtil.getInt("note_main_block", 1));
        assertEquals("读完第三章 2020年01月02日", row(list, 1));

        WriteNoteActivity write = Robolectric.buildActivity(WriteNoteActivity.class).setup().get();
        EditText editor = write.findViewById(R.id.textEditor);
        editor.setText("第一行\n第二行");
        assertEquals("第一行\n第二行", editor.getText().toString());
    }


    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so callers idle first
     * and ask only for the first few positions.
     */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.text)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.date)).getText();
    }
}
