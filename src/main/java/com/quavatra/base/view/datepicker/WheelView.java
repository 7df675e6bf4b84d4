/*
 * Draws a picker wheel as a custom View. The adapter supplies the text, currentItem picks the
 * centre row, and offset shifts every row while a finger drags. Touch moves add to offset, and
 * moveByOffset turns each half row crossed into a setCurrentItem step, which tells the changing
 * listeners. Lifting the finger resets offset to zero. Scroll listeners hear a start once a drag
 * passes the touch slop and a finish when it ends; a tap within the slop tells them nothing.
 */
package com.quavatra.base.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dramevik.diary.view.datepicker.PickerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items around the current one, which is drawn in the
 * middle with the label after it. Dragging moves the current item (wrapping when cyclic).
 */
public class WheelView extends View {

    public interface OnPickerScrollListener {
        void onScrollingStarted(WheelView view);

        void onScrollingFinished(WheelView view);
    }

    public interface OnPickerChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Items drawn above and below the current one.
     */
    private static final int HALF_VISIBLE = 2;

    private PickerAdapter adapter;
    private int currentItem = 0;
    private String label;
    private boolean cyclic = false;

    private final List<OnPickerScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnPickerChangedListener> changingListeners = new ArrayList<>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Twice the text size, fixed in the constructor; row spacing, the measured height and the drag
     * steps all use it.
     */
    private final int itemHeight;
    /**
     * Distance in pixels a finger must move before a press counts as a drag.
     */
    private final int touchSlop;

    /**
     * lastY holds the previous event's y for the drag deltas; downY holds where the press began,
     * for the slop test.
     */
    private float lastY;
    private float downY;
    private boolean scrolling = false;
    /**
     * How far, in pixels, the items are dragged away from their rest place (down is positive).
     */
    private float offset = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = 18 * density;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        // Example: at density 2 the text is 36 px, so each row is 72 px and the view asks for 360
        // px of height.
        itemHeight = (int) (textSize * 2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PickerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The measured width depends on the adapter's longest item, so the layout is requested as well
     * as a redraw.
     */
    public void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap when cyclic and are ignored otherwise. A change is told to the
     * changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Example: with count 12, index -1 gives ((-1 % 12) + 12) % 12 = 11, and index 13
            // gives 1.
            index = ((index % count) + count) % count;
        }
        // Listeners run only on a real change, and only after currentItem already holds the new
        // value.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnPickerChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnPickerScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(OnPickerChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter != null ? adapter.getMaximumLength() : 0;
        // Builds a sample string of that many zeros followed by the label, such as "00h" for
        // length 2 and label "h", and measures its width.
        String sample = new String(new char[length]).replace('\0', '0') + (label != null ? label : "");
        int width = (int) (currentPaint.measureText(sample) + currentPaint.getTextSize() * 2);
        // Five rows tall: two above, the current row and two below.
        int height = itemHeight * (HALF_VISIBLE * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        Paint.FontMetrics fm = currentPaint.getFontMetrics();
        // Moves the baseline so the text is centred on the row's middle rather than standing on
        // it.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Draws one extra row beyond the visible ones on each side, so a row being dragged into
        // view is already there.
        for (int i = -HALF_VISIBLE - 1; i <= HALF_VISIBLE + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Example: with itemHeight 72, centreY 180 and offset 30, the row above the current
            // one (i = -1) is drawn at 138 plus the baseline shift.
            float y = centerY + i * itemHeight + offset + baseline;
            if (i == 0) {
                canvas.drawText(text, centerX, y, currentPaint);
                if (label != null) {
                    // Both texts are centre-aligned, so the label's centre sits half the text
                    // width plus half the label width plus 4 px right of the view's centre.
                    canvas.drawText(label, centerX + currentPaint.measureText(text) / 2
                            + currentPaint.measureText(label) / 2 + 4, y, currentPaint);
                }
            } else {
                canvas.drawText(text, centerX, y, itemPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Keeps parent views such as a scroll container from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnPickerScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    // Only the movement since the last event is added, so offset keeps following
                    // the finger even after moveByOffset has taken a row off it.
                    offset += event.getY() - lastY;
                    lastY = event.getY();
                    moveByOffset();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel jumps back to rest with no animation; the current item already
                // reflects the drag.
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnPickerScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each half item of drag steps the current item by one; without cyclic the ends hold.
     */
    private void moveByOffset() {
        int count = adapter.getItemsCount();
        // Example: with itemHeight 72 and offset 100, the offset is past 36, so it becomes 28 and
        // the previous item is chosen; dragging down reveals earlier items.
        while (offset > itemHeight / 2f) {
            // At an end when not cyclic, the remaining drag is dropped instead of stepping past
            // the end.
            if (!cyclic && currentItem == 0) {
                offset = 0;
                return;
            }
            offset -= itemHeight;
            setCurrentItem(currentItem - 1 < 0 ? count - 1 : currentItem - 1);
        }
        while (offset < -itemHeight / 2f) {
            if (!cyclic && currentItem == count - 1) {
                offset = 0;
                return;
            }
            offset += itemHeight;
            setCurrentItem(currentItem + 1 >= count ? 0 : currentItem + 1);
        }
    }
}
