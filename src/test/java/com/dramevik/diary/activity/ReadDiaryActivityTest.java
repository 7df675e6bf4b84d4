/*
 * Robolectric tests that open ReadDiaryActivity with a DiaryModel extra and drive its buttons. The
 * first test saves two real bitmaps and embeds them as img tags. It then checks the counts and
 * image spans, the full-screen viewer's paging and saving, and copying. The second test checks
 * sharing with and without a receiving app, and the third sends an edit result back.
 */
package com.dramevik.diary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.ShareHelper;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.diary.view.MyScrollLayout;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reading a diary; reaches ShareHelper and MyScrollLayout. */
public class ReadDiaryActivityTest extends AppTestBase {
    private ReadDiaryActivity activity;


    private DiaryModel open(String content) {
        DiaryModel diary = new DiaryModel();
        diary.content = content;
        diary.category = new DiaryCategoryModel();
        diary.category.name = "旅行";
        diary.address = "杭州";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadDiaryActivity.class).putExtra("diary", diary);
        activity = Robolectric.buildActivity(ReadDiaryActivity.class, intent).setup().get();
        idle();
        return diary;
    }

    private static String picture(Bitmap.Config config) {
        return "<img src=\"file://" + WriteDiaryPicHelper.saveBitmap(Bitmap.createBitmap(200, 100, config)) + "\"/>";
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTextAndImagesOpensTheViewerSavesAndCopies() {
        open("早上" + picture(Bitmap.Config.ARGB_8888) + "晚上" + picture(Bitmap.Config.RGB_565));
        // The count covers only the four text characters; the img tags add nothing.
        assertEquals("共4字", text(R.id.text_num));
        assertEquals("旅行", text(R.id.category));
        assertEquals("杭州", text(R.id.address));
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.tvSaveContent)).getText();
        ClickableImageSpan[] images = content.getSpans(0, content.length(), ClickableImageSpan.class);
        assertEquals(2, images.length);
        // The first image sits right after the two characters before it.
        assertEquals(2, content.getSpanStart(images[0]));

        // Tapping the second image opens the viewer on page two.
        images[1].onClick(null);
        idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewGroup page = (ViewGroup) viewer.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup pics = (ViewGroup) page.getChildAt(0);
        // In the viewer's layout, the pager is the first child, the save button the second and the
        // page number the fourth.
        MyScrollLayout pager = (MyScrollLayout) pics.getChildAt(0);
        TextView number = (TextView) pics.getChildAt(3);
        assertEquals("2/2", number.getText().toString());
        pager.snapToScreen(0);
        assertEquals("1/2", number.getText().toString());
        SystemClock.sleep(300);
        pager.computeScroll(); // the snap's animation has ended
        // dragged most of the way to the next page when a parent takes the gesture over
        int width = pager.getWidth();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
            // Down at the right edge, a move left by three quarters of the width, then cancel. The
            // number ends at 2/2, so a cancelled drag past halfway still completes the turn.
            pager.onTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? width : width / 4, 50, 0));
        }
        assertEquals("2/2", number.getText().toString());
        pager.snapToScreen(0);

        pics.getChildAt(1).performClick();
        idle();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("图片已经保存至："));
        // The toast carries the saved path after its prefix, and that file must exist and be
        // non-empty.
        assertTrue(new File(saved.substring("图片已经保存至：".length())).length() > 0);

        activity.findViewById(R.id.copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text drops the images and keeps only the words.
        assertEquals("早上晚上", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAPageWithoutPicturesAsAnImageThroughTheFileProvider() throws Exception {
        open("只有文字的一天");
        activity.findViewById(R.id.share).performClick();
        idle();
        // With no installed app able to receive an image, sharing fails with a toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        ComponentName app = new ComponentName("other.app", "other.app.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        activity.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is sent as a content URI from the app's FileProvider rather than as a file
        // path.
        assertEquals("com.dramevik.note.fileprovider", uri.getAuthority());
        // A text-only page is rendered to share.jpg in the diary picture folder.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/diary/pic/share.jpg"));
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void editOpensTheWriterAndShowsTheEditedDiary() {
        DiaryModel diary = open("写了" + picture(Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.edit_diary).performClick();
        // Edit starts the writer for a result, passing along the same diary.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WriteDiaryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(diary.content, ((DiaryModel) edit.getSerializableExtra("diary")).content);

        diary.content = "改过的日记";
        // A RESULT_OK with the changed diary refreshes the text and the count, passes the same
        // result on from this activity, and leaves the activity open.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("diary", diary));
        assertEquals("改过的日记", text(R.id.tvSaveContent));
        assertEquals("共5字", text(R.id.text_num));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }
}
