/*
 * Drives the diary editor under Robolectric. Each test builds a fresh WriteDiaryActivity with
 * open(), acts on its views, and then checks the DiaryModel rows that CommDao stored. Clicks on
 * the editor's own controls go through tap(), which waits and then drains the main looper after
 * each click. Dialogs are read from ShadowDialog's latest dialog. Started activities are taken
 * from the activity shadow's queue, so they must be read in the order the clicks started them.
 * Picture flows answer those intents through receiveResult.
 */
package com.dramevik.diary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.diary.activity.paint.PaintActivity;
import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.activity.view.WriteNoteFontView;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.DataParser;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.diary.view.datepicker.UIDatePicker;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.permission.PermissionsOldActivity;
import com.quavatra.base.view.datepicker.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** Writing a diary, and pictures in it; with the date/time pickers and the permission screen. */
public class WriteDiaryActivityTest extends AppTestBase {

    @Test
    public void writeCountStylePickDateChooseCategoryAndSave() throws Exception {
        // Two saved categories give the category sheet two rows after its leading row, so the
        // sheet shows three rows below.
        DiaryCategoryManagerCenter.saveAccount(category("工作"));
        DiaryCategoryManagerCenter.saveAccount(category("旅行"));
        WriteDiaryActivity a = open();
        EditText editor = a.findViewById(R.id.etSaveContent);
        TextView count = a.findViewById(R.id.text_num);
        TextView date = a.findViewById(R.id.tv_calendar);

        // Saving an empty editor only shows a toast: nothing is stored and the screen stays open.
        tap(a.findViewById(R.id.tvEdit));
        assertEquals("还没有记录内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CommDao.queryCount(DiaryModel.class));
        assertFalse(a.isFinishing());

        // The counter counts characters, so two Han characters plus three letters give 5.
        editor.setText("晴天abc");
        assertEquals("共5字", count.getText().toString());
        // An image tag adds nothing to the count, so the counter stays at 5.
        editor.append("<img src=\"file:///sdcard/a.png\"/>");
        assertEquals("共5字", count.getText().toString());

        a.findViewById(R.id.fontBtn).performClick();
        ViewGroup panel = a.findViewById(R.id.bottom_content);
        assertTrue(panel.getChildAt(0) instanceof WriteNoteFontView);
        panel.findViewById(R.id.textSize20).performClick();
        // The size button is in dp, so the expected pixel size is 20 times the display density.
        assertEquals(20 * a.getResources().getDisplayMetrics().density, editor.getTextSize(), 0.01);
        panel.findViewById(R.id.img_3).performClick();
        int red = a.getResources().getColor(R.color.font_color_red);
        assertEquals(red, editor.getCurrentTextColor());

        tap(date);
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        WheelView year = dateDialog.findViewById(R.id.year);
        WheelView day = dateDialog.findViewById(R.id.day);
        // The year wheel's index is the year minus 1949, so 74 selects 2023, and month index 1 is
        // February.
        year.setCurrentItem(2023 - 1949);
        ((WheelView) dateDialog.findViewById(R.id.month)).setCurrentItem(1);
        // February 2023 has 28 days; turning the year to the leap year 2024 makes the day wheel 29
        // long.
        assertEquals(28, day.getAdapter().getItemsCount());
        year.setCurrentItem(2024 - 1949);
        assertEquals(29, day.getAdapter().getItemsCount());
        // Day index 28 is the 29th, because the day wheel counts from the 1st at index 0.
        day.setCurrentItem(28);
        dateDialog.findViewById(R.id.rightButtonForDatePicker).performClick();
        assertFalse(dateDialog.isShowing());
        // Confirming the date closes that dialog and opens the time picker, which is then the
        // latest dialog.
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        ((WheelView) timeDialog.findViewById(R.id.hour)).setCurrentItem(14);
        ((WheelView) timeDialog.findViewById(R.id.minute)).setCurrentItem(30);
        timeDialog.findViewById(R.id.rightButtonForTimePicker).performClick();
        assertEquals("2024年2月29日 14:30", date.getText().toString());
        // a picker opened on the 31st, turned to April before the day wheel is touched
        UIDatePicker picker = new UIDatePicker(a);
        Field opened = UIDatePicker.class.getDeclaredField("date"), dayChanged = UIDatePicker.class.getDeclaredField("isDayChanged");
        opened.setAccessible(true);
        dayChanged.setAccessible(true);
        // The Date constructor counts the year from 1900 and the month from 0, so this is 31
        // January 2024, set through reflection as the picker's opening date.
        opened.set(picker, new Date(2024 - 1900, 0, 31));
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(0);
        // The flag is cleared again after the month change to January, so the next turn runs as if
        // the day wheel were untouched.
        dayChanged.set(picker, false);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(3);
        // Turning to April clamps day 31 down to April's last day, 30, instead of spilling into
        // May.
        assertEquals("30", picker.getDay());

        tap(a.findViewById(R.id.layoutCategory));
        idle();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // Row 2 is the second saved category, below the leading row and the first category.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        assertEquals("旅行", ((TextView) a.findViewById(R.id.category)).getText().toString());

        // A second save with content finishes the activity with RESULT_OK and stores one row. That
        // row holds the raw text with its tag, the picked time, size 20, the red colour and the
        // chosen category.
        tap(a.findViewById(R.id.tvEdit));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<DiaryModel> saved = CommDao.queryAll(DiaryModel.class);
        assertEquals(1, saved.size());
        DiaryModel diary = saved.get(0);
        assertEquals("晴天abc<img src=\"file:///sdcard/a.png\"/>", diary.content);
        // February is month 1 here, so this is 29 February 2024 at 14:30, as shown on the date
        // label.
        assertEquals(new Date(2024 - 1900, 1, 29, 14, 30).getTime(), diary.time);
        assertEquals(20, diary.textSize);
        assertEquals(red, diary.textColor);
        assertEquals("旅行", diary.category.name);
    }

    @Test
    public void unsavedTextIsKeptOnceForTheNextNewDiary() throws Exception {
        // The draft is written when the activity finishes.
        WriteDiaryActivity first = open();
        ((EditText) first.findViewById(R.id.etSaveContent)).setText("没写完的日记");
        // Back ends in finish() on a device; Robolectric's onBackPressed skips the override.
        first.finish();

        // The next new diary starts with the draft text, and its count is 6 for six characters.
        WriteDiaryActivity second = open();
        assertEquals("没写完的日记", ((EditText) second.findViewById(R.id.etSaveContent)).getText().toString());
        assertEquals("共6字", ((TextView) second.findViewById(R.id.text_num)).getText().toString());
        // Saving here stores the diary and uses up the draft.
        tap(second.findViewById(R.id.tvEdit));

        // The third editor opens empty, and only the one saved diary exists.
        WriteDiaryActivity third = open();
        assertEquals("", ((EditText) third.findViewById(R.id.etSaveContent)).getText().toString());
        assertEquals(1, CommDao.queryCount(DiaryModel.class));
    }

    @Test
    public void galleryCropAndPaintingBecomeImageSpans() throws Exception {
        WriteDiaryActivity a = open();
        ShadowActivity sa = shadowOf(a);
        EditText editor = a.findViewById(R.id.etSaveContent);

        // Without the storage permission the permission screen opens; it answers "cancelled".
        a.findViewById(R.id.imgBtn).performClick();
        // Without the storage grant, the image button starts the permission screen for a result
        // instead of the gallery.
        Intent ask = sa.getNextStartedActivityForResult().intent;
        assertEquals(PermissionsOldActivity.class.getName(), ask.getComponent().getClassName());
        // The permission screen is built from the exact intent the editor started, so it sees the
        // same extras.
        PermissionsOldActivity asker = Robolectric.buildActivity(PermissionsOldActivity.class, ask).setup().get();
        asker.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(asker).getResultCode());
        assertTrue(asker.isFinishing());
        // The next queued start is the platform permission request, recognised only by the end of
        // its action.
        assertTrue(sa.getNextStartedActivityForResult().intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        // The editor gets the cancel back on its original request and starts nothing further.
        sa.receiveResult(ask, Activity.RESULT_CANCELED, null);

        // With the grant in place, the same button goes straight to the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.imgBtn).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        sa.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is started with request code 2 and writes into the helper's shared output Uri.
        assertEquals(2, crop.requestCode);
        assertEquals(WriteDiaryPicHelper.outputUri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // (Robolectric's MediaStore answers outputUri with a blank picture, whatever the cropper wrote.)
        editor.setText("早上");
        // The cursor at the end of the text decides where the picture goes: after a newline that
        // follows the text.
        editor.setSelection(2);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, null);
        List<String> pics = DataParser.pickPicList(editor.getText().toString());
        assertEquals(1, pics.size());
        assertEquals("早上\n<img src=\"" + pics.get(0) + "\"/>", editor.getText().toString());
        assertTrue(new File(pics.get(0).substring("file://".length())).exists());

        // A drawing goes in at the cursor, on its own line.
        a.findViewById(R.id.paintBtn).performClick();
        ShadowActivity.IntentForResult paint = sa.getNextStartedActivityForResult();
        assertEquals(PaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        // The drawing comes back through this static field, the same field the paint screen's save
        // fills. It is set here before the result is delivered.
        PaintActivity.bitmapSrc = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // With the cursor after the first character, the drawing is inserted there on its own
        // line, ahead of the earlier picture.
        editor.setSelection(1);
        sa.receiveResult(paint.intent, Activity.RESULT_OK, null);
        Editable text = editor.getText();
        assertEquals(2, text.getSpans(0, text.length(), ClickableImageSpan.class).length);
        pics = DataParser.pickPicList(text.toString());
        assertEquals(2, pics.size());
        assertTrue(text.toString().startsWith("早\n<img src=\"" + pics.get(0) + "\"/>上\n<img"));
        // the line breaks count as words; the picture tags do not
        assertEquals("共4字", ((TextView) a.findViewById(R.id.text_num)).getText().toString());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to use.
     */
    private static WriteDiaryActivity open() {
        return Robolectric.buildActivity(WriteDiaryActivity.class).setup().get();
    }

    /**
     * The model is only built here; callers save it themselves.
     */
    private static DiaryCategoryModel category(String name) {
        DiaryCategoryModel model = new DiaryCategoryModel();
        model.name = name;
        return model;
    }

    /**
     * Static, so the spacing also holds across tests in the same process.
     */
    private static long lastTap;

    /** The editor's clicks share one listener that drops a click within a second of the last. */
    private static void tap(View view) throws InterruptedException {
        // Waits until 1001 ms have passed since the last tap. If the last tap was at 5000 and it
        // is now 5300, it sleeps 701 ms; if a second has already passed, it does not sleep.
        Thread.sleep(Math.max(0, lastTap + 1001 - System.currentTimeMillis()));
        view.performClick();
        idle();
        lastTap = System.currentTimeMillis();
    }
}
