/*
 * Routes taps inside a TextView to the span under the finger. On ACTION_DOWN it selects the span's
 * text range, and on ACTION_UP it calls the span's onClick. Ordinary ClickableSpans are checked
 * first and ClickableImageSpans second; the image spans need their own lookup because they extend
 * ImageSpan rather than ClickableSpan. getInstance hands out a single shared instance.
 */
package com.dramevik.diary.activity.ui.clickimagespan;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod sInstance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; creation
     * is not synchronized.
     */
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new ClickableMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the event's view coordinates into layout coordinates by removing padding
            // and adding scroll, so the offset lookup matches text that has been scrolled.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            ClickableImageSpan[] imgLinks = buffer.getSpans(off, off, ClickableImageSpan.class);
            // When a text offset carries both kinds of span, the ClickableSpan wins and the image
            // span is not notified.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }
                // Returns false even after handling the tap, so the event is never reported as
                // consumed.
                return false;
            } else if (imgLinks.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    imgLinks[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(imgLinks[0]),
                            buffer.getSpanEnd(imgLinks[0]));
                }
                return false;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
