/*
 * Checks how <img src=".."/> tags in diary text are handled. DataParser.pickPicList lists the
 * picture sources, WriteDiaryPicHelper.pickContent strips the tags, and
 * TextTool.getSpannableString turns them into image spans whose taps reach a listener. Test
 * pictures are real 30×20 PNGs written under PIC_PATH, and a downloaded picture's cache file is
 * named by its address's hashCode. Native graphics mode gives real font metrics, so the tap
 * position computed from the layout lands on the picture.
 */
package com.dramevik.diary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.activity.ui.clickimagespan.ClickableMovementMethod;
import com.dramevik.note.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The `<img src=".."/>` tags of a diary's text: found, stripped, shown as pictures that answer a tap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics: picture heights are rounded to whole lines
public class PictureTagsTest extends AppTestBase {

    @Test
    public void tagsAreListedStrippedAndTappable() throws Exception {
        File local = picture(WriteDiaryPicHelper.PIC_PATH + "a.png");
        String cachedUrl = "http://example.com/b.png";
        // Writing a file named by the address's hashCode makes this http picture count as already
        // downloaded.
        picture(WriteDiaryPicHelper.PIC_PATH + cachedUrl.hashCode());
        String shown = "早<img src=\"file://" + local + "\"/>中<img src=\"drawable://ic_logo\"/>"
                + "<img src=\"" + cachedUrl + "\"/><img src=\"x\"/>晚";
        String text = shown + "<img src=\"http://example.com/new.png\"/>";

        // Local files and cached downloads come back as files, the rest as their address;
        // a drawable or a tag with no scheme is no picture.
        assertEquals(Arrays.asList("file://" + local, "file://" + WriteDiaryPicHelper.PIC_PATH + cachedUrl.hashCode(),
                "http://example.com/new.png"), DataParser.pickPicList(text));
        assertEquals("早中晚", WriteDiaryPicHelper.pickContent(text));
        String secure = "https://example.com/c.png";
        // https addresses count as pictures too, and come back unchanged when they have no cache
        // file.
        assertEquals(Arrays.asList("file:///d.png", secure), DataParser.pickPicList(
                "<img src=\"drawable://ic_logo\"/><img src=\"file:///d.png\"/><img src=\"" + secure + "\"/>"));

        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        List<Integer> tapped = new ArrayList<>();
        // The tap listener receives an Integer, which is collected into tapped.
        Spanned spans = TextTool.getSpannableString(tv, shown, tapped::add, null);
        ClickableImageSpan[] pictures = spans.getSpans(0, spans.length(), ClickableImageSpan.class);
        assertEquals(2, pictures.length);
        // Three of the tags become ImageSpans, and only two of those are clickable.
        assertEquals(3, spans.getSpans(0, spans.length(), ImageSpan.class).length);
        // pictures[1] is the cached http picture: its span starts at its own tag and ends where
        // the following x tag begins.
        int start = spans.getSpanStart(pictures[1]);
        assertEquals(shown.indexOf("<img src=\"http"), start);
        assertEquals(shown.indexOf("<img src=\"x"), spans.getSpanEnd(pictures[1]));
        picture(WriteDiaryPicHelper.PIC_PATH + secure.hashCode()); // an https picture shows too
        assertEquals(1, TextTool.getSpannableString(tv, "<img src=\"" + secure + "\"/>", null, null)
                .getSpans(0, 40, ClickableImageSpan.class).length);

        // A tap on the cached picture reaches the listener with its place among the tags.
        tv.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(spans);
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        tv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, 320, tv.getMeasuredHeight());
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(start);
        // This point lies 2px inside the picture's top-left corner on its line.
        float x = layout.getPrimaryHorizontal(start) + 2;
        float y = layout.getLineTop(line) + 2;
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_DOWN alone triggers nothing. The listener fires on ACTION_UP with 2, the
        // picture's position among the tags.
        assertTrue(tapped.isEmpty());
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Arrays.asList(2), tapped);
        // a tap on plain text reaches nothing
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1, layout.getLineTop(0) + 2, 0));
        assertEquals(1, tapped.size());
    }

    private static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
