/*
 * Checks PaintActivity's tools by sending synthetic touch strokes to its PaintView and reading
 * pixels from the view's cacheBitmap, where 0 means nothing is drawn. Each test sets the paintView
 * field before stroke() and pixel() use it. Undo, redo and clear are judged by their effect on
 * those pixels. Saving is judged through the static PaintActivity.bitmapSrc, which holds the
 * strokes laid over the background picture.
 */
package com.dramevik.diary.activity.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The paint screen, read back through the pixels it draws. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest extends AppTestBase {

    private PaintView paintView;

    @Test
    public void penEraserPaletteUndoRedoClearBackgroundAndSave() throws Exception {
        PaintActivity a = Robolectric.buildActivity(PaintActivity.class).setup().get();
        idle();
        paintView = a.findViewById(R.id.paintView);
        SeekBar seekBar = a.findViewById(R.id.seekbar);
        CustomPointView preview = a.findViewById(R.id.point_view);

        // Pen and eraser each keep their own slider value.
        seekBar.setProgress(80);
        // The pen's stroke width follows the preview's width for the slider value.
        assertEquals(preview.getProgressWidth(), paintView.paint.getStrokeWidth(), 0.01);
        a.findViewById(R.id.imgEraser).performClick();
        // Switching to the eraser loads the eraser's own slider value, 60, while the preview still
        // reports 80. The eraser paint is 1.5 times the preview width.
        assertEquals(60, seekBar.getProgress());
        assertEquals(80, preview.getProgress());
        assertEquals(preview.getProgressWidth() * 1.5f, paintView.clearPaint.getStrokeWidth(), 0.01);
        a.findViewById(R.id.imgPaint).performClick();
        assertEquals(80, seekBar.getProgress());

        a.findViewById(R.id.imgPalette).performClick();
        RecyclerView colors = a.findViewById(R.id.color_recycler_view);
        // Opening the palette hides the slider row.
        assertEquals(View.GONE, a.findViewById(R.id.layout_seekbar).getVisibility());
        idle();
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Only the tapped colour shows its check mark; position 1 draws in 0xff3f51b5.
        assertEquals(View.VISIBLE, colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gou).getVisibility());
        assertEquals(View.GONE, colors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gou).getVisibility());

        stroke(20, 100, 300, 100);
        stroke(20, 300, 300, 300);
        assertEquals(0xff3f51b5, pixel(150, 300));
        a.findViewById(R.id.imgBack1).performClick();
        // One undo removes only the later stroke, at y=300.
        assertEquals(0, pixel(150, 300));
        assertEquals(0xff3f51b5, pixel(150, 100));
        a.findViewById(R.id.imgNext).performClick();
        // Only one stroke was undone, so the second redo has nothing left to restore.
        a.findViewById(R.id.imgNext).performClick();
        assertEquals(0xff3f51b5, pixel(150, 300));
        // a stroke drawn after an undo keeps the chosen dark grey
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        stroke(20, 200, 300, 200);
        a.findViewById(R.id.imgBack1).performClick();
        stroke(20, 200, 300, 200);
        // The grey chosen at position 2 is used again for the stroke redrawn after the undo.
        assertEquals(0xff444444, pixel(150, 200));
        idle();
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();

        a.findViewById(R.id.imgEraser).performClick();
        // A vertical eraser stroke at x=150 clears where it crosses the blue line, but leaves
        // x=280 untouched.
        stroke(150, 50, 150, 350);
        assertEquals(0, pixel(150, 100));
        assertEquals(0xff3f51b5, pixel(280, 100));
        a.findViewById(R.id.imgBack1).performClick();
        a.findViewById(R.id.imgNext).performClick();
        // At 3/5 of the width from the centre, a pen-wide stroke would miss, since its half-width
        // is 1/2, but a 1.5x stroke covers it, since its half-width is 3/4. With width 10 the
        // offset is 6, against 5 and 7.5.
        assertEquals(0, pixel(150 + preview.getProgressWidth() * 3 / 5, 100)); // replayed 1.5x wide
        a.findViewById(R.id.imgDelete).performClick();
        a.findViewById(R.id.imgBack1).performClick();
        // An undo after clearing does not bring back the blue stroke.
        assertEquals(0, pixel(280, 100));

        // Background picture: gallery, then crop, then it lies under the strokes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.imgPic).performClick();
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        // No toast means the background load reported no error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The cropped picture is copied as a .png into the helper's picture folder.
        assertTrue(new File(WriteDiaryPicHelper.PIC_PATH).list()[0].endsWith(".png")); // the saved copy
        // Robolectric's MediaStore hands back a blank 100x100 picture, so a red one stands in for it.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        paintView.setBackgroundBitmap(red);

        a.findViewById(R.id.imgPaint).performClick();
        stroke(20, 100, 300, 100);
        a.findViewById(R.id.imgEraser).performClick();
        stroke(250, 50, 250, 150);
        // Saving lays the strokes over the background into bitmapSrc and finishes with RESULT_OK.
        a.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertTrue(a.isFinishing());
        Bitmap result = PaintActivity.bitmapSrc;
        assertNotNull(result);
        assertEquals(0xff3f51b5, result.getPixel(150, 100));
        // Nothing remains at y=200 after the clear, so the red background shows there.
        assertEquals(Color.RED, result.getPixel(150, 200));
        assertEquals(Color.RED, result.getPixel(250, 100)); // erased down to the photo
        assertEquals(0, pixel(150, 200)); // the live strokes stay apart from the photo
    }

    @Test
    public void eachToolKeepsItsOwnWidth() {
        PaintActivity a = Robolectric.buildActivity(PaintActivity.class).setup().get();
        paintView = a.findViewById(R.id.paintView);
        SeekBar seekBar = a.findViewById(R.id.seekbar);
        // The slider value of 100 is set while the eraser is active, so only the eraser takes it.
        a.findViewById(R.id.imgEraser).performClick();
        seekBar.setProgress(100);
        a.findViewById(R.id.imgPalette).performClick();
        // These strokes draw with the pen, whose width was not changed by the slider.
        stroke(20, 400, 300, 400);
        stroke(20, 500, 300, 500);
        a.findViewById(R.id.imgBack1).performClick(); // replays the first stroke as recorded
        // The undo redraws the first stroke at the pen width: just below its half-width the pixel
        // stays empty, where the eraser's width of 100 would have reached.
        assertEquals(0, pixel(150, 400 + (int) paintView.paint.getStrokeWidth() / 2 + 3));
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        // The gesture goes down, makes ten moves at even steps along the line, and ends with an up
        // at the end point.
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            paintView.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private int pixel(int x, int y) {
        // Reads the live stroke layer, which holds no background picture.
        return paintView.cacheBitmap.getPixel(x, y);
    }
}
