/*
 * Seeds four diaries, one of them marked deleted, then types into SearchNoteActivity's search box
 * and reads the result rows back as Spanned text. start() must run before type() and row(), since
 * it builds the activity and the list they read. marks() turns each colour span into start-end
 * text, so a row's whole highlighting fits in one assert.
 */
package com.dramevik.diary.activity.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.db.CommDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Live search over the diaries, and the highlighting rule of its rows. */
public class SearchNoteActivityTest extends AppTestBase {
    private SearchNoteActivity activity;
    private ListView list;

    private void start() {
        // The second argument orders the results: 3000 lists before 1000. The fourth argument 1
        // marks the deleted diary, which never shows.
        saveDiary("公园里散步，公园很大", 3000, null, 0);
        saveDiary("去超市", 2000, null, 0);
        saveDiary("公园的花<img src=\"file:///none.png\"/>", 1000, null, 0);
        saveDiary("删掉的公园", 4000, null, 1);
        activity = Robolectric.buildActivity(SearchNoteActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(text);
    }

    private Spanned row(int position) {
        // Builds a fresh row from the adapter without a recycled view.
        View row = list.getAdapter().getView(position, null, list);
        return (Spanned) ((TextView) row.findViewById(R.id.diary_content)).getText();
    }

    private static String marks(Spanned text) {
        StringBuilder out = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // The highlight colour prints as a space after the range, and any other colour prints
            // as a question mark.
            out.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span))
                    .append(span.getForegroundColor() == 0xFFDC1E1E ? " " : "? ");
        }
        return out.toString();
    }

    @Test
    public void liveSearchHighlightsMatchesAndShowsNoResultOrNothing() {
        start();
        View noData = activity.findViewById(R.id.layout_nodata);
        type("公园");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("公园里散步，公园很大", row(0).toString());
        // The term sits at 0-2 and again after the comma at 6-8.
        assertEquals("0-2 6-8 ", marks(row(0)));
        // The image tag is stripped from the row text.
        assertEquals("公园的花", row(1).toString());

        type("火星");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, noData.getVisibility());

        // An empty query hides both the list and the no-result view.
        type("");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void longPressDeletesTheResult() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView diaries = main.get().findViewById(R.id.list);
        type("公园");
        // Long-pressing the first result and picking the first dialog item deletes that diary.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Pausing and resuming the main screen reloads its list: two diaries remain, plus the
        // footer row.
        main.pause().resume();
        assertEquals(2 + 1, diaries.getAdapter().getCount()); // the main list on return, and its footer
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("公园的花", row(0).toString());
        assertEquals(2, CommDao.queryWhere(DiaryModel.class).where().eq("delete", 1).countOf());
        // The delete only marks the row, so all four rows remain stored.
        assertEquals(4, CommDao.queryCount(DiaryModel.class));
    }

    @Test
    public void highlightMarksEveryMatchWithoutOverlapAfterPicturesAreRemoved() {
        SearchDiaryAdapter adapter = new SearchDiaryAdapter();
        start();
        list.setAdapter(adapter);
        DiaryModel d = new DiaryModel();
        d.content = "  aaa<img src=\"file:///p.png\"/>b aa ";
        // The tag is removed and the ends trimmed, giving "aaab aa". Matching restarts after each
        // hit, so the marks are 0-2 and 5-7, never 1-3.
        adapter.setData("aa", Collections.singletonList(d));
        assertEquals("aaab aa", row(0).toString());
        assertEquals("0-2 5-7 ", marks(row(0)));
        adapter.setData("ab", Collections.singletonList(d));
        // ab matches only across the joined "b", at 2-4.
        assertEquals("2-4 ", marks(row(0)));
    }
}
