/*
 * Seeds two categories of diaries plus one deleted diary, then drives ExportToPdfActivity's
 * category sheet and export button and checks the written file with PdfReader. Every export
 * rewrites the same file, so its page count and size let the categories be compared with one
 * another. Whether the file exists decides the status text, even in an activity built afresh.
 */
package com.dramevik.diary.activity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;
import com.lowagie.text.pdf.PdfReader;
import com.quavatra.base.util.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * Export the chosen category's diaries to a PDF file.
 */
public class ExportToPdfActivityTest extends AppTestBase {

    @Test
    public void exportsOnlyTheChosenCategoryAndMarksTheFileAsPresent() throws Exception {
        // Each category gets a distinct objectId, so diaries bind to one category only.
        DiaryCategoryModel travel = category("旅行", "o1");
        DiaryCategoryModel work = category("工作", "o2");
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append("今天走了很远的路，看到了很多风景。");
        }
        // Twelve entries of 40 repeated sentences each are meant to need more than one PDF page.
        for (int i = 0; i < 12; i++) {
            diary(travel, longText + "<img src=\"a" + i + ".jpg\"/>");
        }
        diary(work, "开会");
        diary(work, "写报告");
        // The last argument 1 marks the diary deleted. It is long, so it would push the work
        // export past one page if it were included.
        saveDiary(longText.toString() + longText + longText + longText, 0, work, 1); // deleted: not exported
        File file = new File(CommonData.ALBUM_PATH + "export/diary.pdf");
        // The file is removed first, so the new activity opens with the not-generated status.
        file.delete();

        ExportToPdfActivity activity = Robolectric.buildActivity(ExportToPdfActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.excelText);
        assertEquals("未生成Pdf", status.getText().toString());

        // Row 2 is the second saved category, the work one, and its two undeleted diaries fill the
        // list.
        Dialog chooser = choose(activity, 2);
        assertEquals("工作", ((TextView) activity.findViewById(R.id.categoryText)).getText().toString());
        assertFalse(chooser.isShowing());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        activity.findViewById(R.id.export).performClick();
        assertEquals("已存在", status.getText().toString());
        assertTrue(startsWithPdf(file));
        long workSize = file.length();
        // Two short diaries fit on one page.
        assertEquals(1, pages(file));

        choose(activity, 1);
        assertEquals(12, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        activity.findViewById(R.id.export).performClick();
        int travelPages = pages(file);
        assertTrue(travelPages > 1);
        // The travel export replaces the work file, so the larger size and page count come from
        // the new content.
        assertTrue(file.length() > workSize);

        choose(activity, 0);
        assertEquals("全部日记", ((TextView) activity.findViewById(R.id.categoryText)).getText().toString());
        activity.findViewById(R.id.export).performClick();
        // All diaries include the travel ones, so the page count is at least the travel count.
        assertTrue(pages(file) >= travelPages);

        ExportToPdfActivity again = Robolectric.buildActivity(ExportToPdfActivity.class).setup().get();
        // A freshly built screen reports the file as present from disk alone.
        assertEquals("已存在", ((TextView) again.findViewById(R.id.excelText)).getText().toString());
    }

    /** Opens the category sheet (shown after 200 ms) and taps row `row` (0 is "all"). */
    private static Dialog choose(ExportToPdfActivity activity, int row) {
        activity.findViewById(R.id.layoutCategory).performClick();
        // Advancing the main looper by 200 ms runs the delayed show of the sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        LinearLayout rows = chooser.findViewById(R.id.container);
        // Three rows: the all row followed by the two saved categories.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(row).performClick();
        return chooser;
    }

    private static DiaryCategoryModel category(String name, String objectId) {
        DiaryCategoryModel model = new DiaryCategoryModel();
        model.name = name;
        model.objectId = objectId;
        DiaryCategoryManagerCenter.saveAccount(model);
        return model;
    }

    private static void diary(DiaryCategoryModel category, String content) {
        saveDiary(content, 0, category, 0);
    }

    private static boolean startsWithPdf(File file) throws Exception {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // A PDF file begins with the four ASCII bytes %PDF; a shorter read fails the check.
            return in.read(head) == 4 && new String(head, "ISO-8859-1").equals("%PDF");
        }
    }

    private static int pages(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        try {
            return reader.getNumberOfPages();
        } finally {
            // The reader is closed even when counting throws, so the file is not left open.
            reader.close();
        }
    }
}
