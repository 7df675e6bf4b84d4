/*
 * Exercises view helpers directly, outside any screen flow: the emoji panel adapter, two circle
 * displayers, the ruled-line scroll view, bitmap writing and thumbnails, and WriteDiaryActivity's
 * keyboard handling. Most checks draw into real bitmaps under native graphics mode and read single
 * pixels, so results depend on actual rendering. The keyboard test changes the shared display
 * metrics and restores them at the end.
 */
package com.dramevik.diary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.diary.activity.WriteDiaryActivity;
import com.dramevik.diary.activity.ui.DiaryViewHelper;
import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.diary.utils.Displayer;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;
import com.dramevik.note.module.user.ImageOption;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Parts offered to other code that no other test's flow reaches. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferedPartsTest extends AppTestBase {

    @Test
    public void emojiPanelShowsEightPerRowAndAnswersWithTheEmojiNumber() {
        List<Integer> clicked = new ArrayList<>();
        DiaryViewHelper.EmojiPanelAdapter adapter = new DiaryViewHelper.EmojiPanelAdapter(
                RuntimeEnvironment.getApplication(), v -> clicked.add(v.getId()));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Eight emojis at eight per row make exactly one row. Each ImageView's id is its emoji
        // number, so the listener receives 3 and then 8.
        assertEquals(1, adapter.getCount()); // emoji_1..emoji_8: one full row
        View row = adapter.getView(0, null, parent);
        ImageView third = row.findViewById(3);
        assertEquals(View.VISIBLE, third.getVisibility());
        third.performClick();
        row.findViewById(8).performClick();
        assertEquals(List.of(3, 8), clicked);
    }

    @Test
    public void bothDisplayersCutTheBitmapToACircle() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Both displayer classes get the same check; they share no common type here, hence the
        // casts.
        for (Object displayer : new Object[]{new Displayer(0), new ImageOption.Displayer(0)}) {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            ImageViewAware aware = new ImageViewAware(view);
            if (displayer instanceof Displayer) {
                ((Displayer) displayer).display(red, aware, null);
            } else {
                ((ImageOption.Displayer) displayer).display(red, aware, null);
            }
            Drawable drawable = view.getDrawable();
            Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, 100, 100);
            drawable.draw(new Canvas(out));
            // Drawn at 100×100, the centre keeps the source red, while the corner pixel (3,3) lies
            // outside the inscribed circle and must be transparent.
            assertEquals(Color.RED, out.getPixel(50, 50));
            assertEquals(0, Color.alpha(out.getPixel(3, 3))); // outside the circle
        }
    }

    @Test
    public void ruledLinesFollowTheGridSettingAndTheTextLineHeight() {
        for (String state : new String[]{"on", "off"}) {
            // The grid setting is stored before each view is built, so each instance sees its own
            // state.
            RhythmUtil.saveValue("state_wanggexian", state);
            CustomeLineScrollView scroll = new CustomeLineScrollView(RuntimeEnvironment.getApplication(), null);
            TextView text = new TextView(RuntimeEnvironment.getApplication());
            text.setLineSpacing(20, 1);
            scroll.setNoteEditorText(text);
            // The line pitch is the text paint's height plus the 20px extra spacing, and the view
            // is three pitches plus 5px tall.
            int pitch = CustomeLineScrollView.getPaintHeight(text.getPaint()) + 20;
            scroll.layout(0, 0, 100, pitch * 3 + 5);
            Bitmap out = Bitmap.createBitmap(100, pitch * 3 + 5, Bitmap.Config.ARGB_8888);
            scroll.draw(new Canvas(out));
            // A 1px line on a pixel edge half-covers the rows on both sides of it.
            int onLine = Color.alpha(out.getPixel(50, pitch * 2)) + Color.alpha(out.getPixel(50, pitch * 2 - 1));
            // The midpoint between two lines must stay empty in both states, and a line at the
            // second pitch may appear only when the setting is on.
            assertEquals(0, out.getPixel(50, pitch * 2 - pitch / 2));
            assertEquals(state.equals("on"), onLine > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decodeFile needs java.io opened on this JVM
    public void bitmapsGoIntoNewSubfoldersAndAMissingPictureGivesNoThumbnail() {
        // Without this, the image shadow would decode a missing file to a placeholder bitmap
        // instead of null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        // The share_img subfolder does not exist beforehand, so writeBitmap must create it before
        // writing a file of non-zero length.
        DisplayUtil.writeBitmap(CommonData.ALBUM_PATH, "share_img/a.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(new File(CommonData.ALBUM_PATH + "share_img/a.png").length() > 0);
        // A path with no file gives null rather than a thumbnail.
        assertNull(DisplayUtil.getImageThumbnailUrl(CommonData.ALBUM_PATH + "gone.png", 20, 20));
    }

    @Test
    public void keyboardPatchLiftsTheEditorByTheKeyboardHeightAndBack() {
        WriteDiaryActivity activity = Robolectric.buildActivity(WriteDiaryActivity.class).setup().get();
        View editor = activity.findViewById(R.id.layout1);
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screen = metrics.heightPixels;
        // Dispatching a global layout makes the activity compare the screen height with the
        // visible frame, now 700px short of it.
        metrics.heightPixels = screen + 700; // the visible frame is now 700px shorter than the screen
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect frame = new android.graphics.Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // The editor's bottom margin must equal that gap.
        assertEquals(metrics.heightPixels - frame.bottom, ((RelativeLayout.LayoutParams) editor.getLayoutParams()).bottomMargin);
        // Setting heightPixels to the frame's bottom closes the gap, so the margin must fall back
        // to 0.
        metrics.heightPixels = frame.bottom;
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, ((RelativeLayout.LayoutParams) editor.getLayoutParams()).bottomMargin);
        // Puts back the shared metrics for later tests.
        metrics.heightPixels = screen;
    }
}
