/*
 * Records finger strokes and draws them into an offscreen cacheBitmap sized to the display, while
 * onDraw shows an optional background photo stretched to the view with the cache on top. Eraser
 * strokes use a CLEAR-mode pen, so they cut transparent holes in the cache and let the photo show
 * through without erasing the photo itself. Each stroke is kept as a PathItem in pathList. undo
 * moves the last stroke to nextList and replays the rest onto a wiped cache, next moves it back,
 * and any new stroke empties nextList. The width, color and status setters only affect strokes
 * started afterwards, and getBitmap flattens the photo and strokes onto a white bitmap.
 */
package com.dramevik.diary.activity.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dramevik.diary.utils.DisplayUtil;

import java.util.ArrayList;

public class PaintView extends View {
    public static final int STATUS_PAINT = 0;
    public static final int STATUS_ERASER = 1;
    /**
     * Display size in pixels, read once in init; the cache bitmap uses it rather than the view's
     * own size.
     */
    private int view_width = 0, view_height = 0;
    public Paint paint = null;
    public Paint clearPaint = null;
    Bitmap cacheBitmap = null;
    Canvas cacheCanvas = null;
    /**
     * Strokes in drawing order; the last one is the one undo removes.
     */
    private ArrayList<PathItem> pathList;
    private Bitmap photo;

    private float preX;
    private float preY;
    private int currentPath = 0;
    /**
     * Undone strokes; the last one added is the first one next restores.
     */
    private ArrayList<PathItem> nextList = new ArrayList<>();
    private int currentWidth = DisplayUtil.dip2px(10);
    private int eraserWidth = DisplayUtil.dip2px(10);
    private int currentColor = 0xffff4081;
    PathItem tempPath;
    private int status = STATUS_PAINT;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == cacheBitmap)
            return;
        final Paint bmpPaint = new Paint();
        if (photo != null) {
            // The photo is stretched to the view's bounds without keeping its aspect ratio; a
            // 1000x500 photo in a 500x500 view is squeezed to half its width.
            canvas.drawBitmap(photo, new Rect(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, getWidth(), getHeight()), bmpPaint);
        }
        // The cache is drawn unscaled at the origin, so stroke coordinates match touch
        // coordinates, and any part beyond the view is clipped.
        canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
        canvas.save();
        canvas.restore();

    }


    public void init() {
        view_width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        view_height = this.getContext().getResources().getDisplayMetrics().heightPixels;
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x2340 display gives a cache of 10,108,800
        // bytes.
        cacheBitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        pathList = new ArrayList<PathItem>();
        //设置画布  默认画笔颜色为红色
        cacheCanvas.setBitmap(cacheBitmap);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(currentColor);
        paint.setStyle(Paint.Style.STROKE);//先不填充
        paint.setStrokeJoin(Paint.Join.ROUND);//设置转角处为圆角
        paint.setStrokeCap(Paint.Cap.ROUND);//设置笔刷形状
        paint.setStrokeWidth(currentWidth);
        paint.setAntiAlias(true);//设置抗失真
        paint.setDither(true);
        //橡皮擦
        clearPaint = new Paint(Paint.DITHER_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.STROKE);//先不填充
        clearPaint.setStrokeJoin(Paint.Join.ROUND);//设置转角处为圆角
        clearPaint.setStrokeCap(Paint.Cap.ROUND);//设置笔刷形状
        clearPaint.setStrokeWidth(DisplayUtil.dip2px(10));
        clearPaint.setAntiAlias(true);//设置抗失真
        clearPaint.setDither(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//这里是清除画板

    }

    public void clear() {
        pathList.clear();
        nextList.clear();
        // CLEAR makes every cache pixel transparent; the photo is held separately and stays.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();

    }


    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new stroke that records the current status, color and
                // the width of its tool. Drawing a new stroke drops the redo list.
                tempPath = new PathItem(status, currentColor, status == STATUS_ERASER ? eraserWidth : currentWidth);
                pathList.add(tempPath);
                nextList.clear();
                tempPath.path.moveTo(x, y);
                preX = x;
                preY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves of under 5px on both axes are skipped without updating preX and preY, so
                // small motions add up until one axis reaches 5.
                float dx = Math.abs(x - preX);
                float dy = Math.abs(y - preY);
                if (dx >= 5 || dy >= 5) {
                    // The previous point is the control point and the midpoint is the end, which
                    // smooths the line; moving from (0,0) to (10,4) ends the curve at (5,2).
                    tempPath.path.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);
                    preX = x;
                    preY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // The whole growing path is drawn again on every event, including ACTION_UP, with the pen
        // that matches the stroke's own status.
        if (tempPath.status == STATUS_ERASER) {
            cacheCanvas.drawPath(tempPath.path, clearPaint);
        } else {
            cacheCanvas.drawPath(tempPath.path, paint);
        }
        invalidate();
        return true;
    }

    public void undo() {
        // Wipes the cache and replays the remaining strokes, each with its own width and color, on
        // copies of the pens, so the next stroke keeps the chosen ones.
        Paint paint = new Paint(this.paint), clearPaint = new Paint(this.clearPaint);
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (pathList.size() > 0) {
            // With an empty list, the cache is still wiped but nothing else changes. Otherwise the
            // removed stroke goes to the end of nextList for next to restore.
            PathItem item = pathList.remove(pathList.size() - 1);
            nextList.add(item);
            for (int i = 0; i < pathList.size(); i++) {
                PathItem path = pathList.get(i);
                if (path.status == STATUS_ERASER) {
                    // Recorded eraser widths are unscaled, so they are multiplied by 1.5 here to
                    // match the live eraser.
                    clearPaint.setStrokeWidth(path.width * 1.5f);
                    cacheCanvas.drawPath(path.path, clearPaint);
                } else {
                    paint.setStrokeWidth(path.width);
                    paint.setColor(path.color);
                    cacheCanvas.drawPath(path.path, paint);
                }
            }
            invalidate();
        }
    }

    public void next() {
        if (nextList.size() == 0)
            return;
        PathItem item = nextList.remove(nextList.size() - 1);
        pathList.add(item);
        Paint paint = new Paint(this.paint), clearPaint = new Paint(this.clearPaint);
        // The restored stroke was last in order, so it is only drawn over the current cache
        // instead of replaying the whole list.
        if (item.status == STATUS_ERASER) {
            clearPaint.setStrokeWidth(item.width * 1.5f);
            cacheCanvas.drawPath(item.path, clearPaint);
        } else {
            paint.setStrokeWidth(item.width);
            paint.setColor(item.color);
            cacheCanvas.drawPath(item.path, paint);
        }
        invalidate();
    }

    public void setPaintWidth(int paintWidth) {
        currentWidth = paintWidth;
        paint.setStrokeWidth(currentWidth);
    }

    public void setEraserWidth(int earserWidth) {
        eraserWidth = earserWidth;
        // The drawn eraser is 1.5 times the preview width, so 40 gives 60px. The stroke record
        // keeps the unscaled value, and replays scale it the same way.
        clearPaint.setStrokeWidth(eraserWidth * 1.5f);
    }

    public void setPaintColor(int color) {
        currentColor = color;
        paint.setColor(currentColor);
    }

    /**
     * Read at the next ACTION_DOWN; a stroke in progress keeps the status it started with.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * width holds the pen width in pixels for pen strokes and the unscaled preview width for
     * eraser strokes.
     */
    private class PathItem {
        public int status;//为0的时候正常画图，为1的时候为EraseMode
        public int color;//颜色，status为0时有效
        public int width;//宽度
        public Path path = new Path();

        public PathItem(int status, int color, int width) {
            this.status = status;
            this.color = color;
            this.width = width;
        }
    }

    public Bitmap getBitmap() {
        // Flattens the picture onto a new bitmap of the cache's size: a white fill, then the
        // photo, then every stroke on a layer of its own, so eraser strokes clear only strokes.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap.getWidth(), cacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffffff);//叠加时背景不能是透明的
        //先画背景图片
        final Paint bmpPaint = new Paint();
        Paint paint = new Paint(this.paint), clearPaint = new Paint(this.clearPaint);
        if (photo != null) {
            // The photo fills only the view's bounds while the bitmap has the display's size, so
            // any area outside the view stays white.
            canvas.drawBitmap(photo, new Rect(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, getWidth(), getHeight()), bmpPaint);
        }
        // saveLayer gives all strokes one offscreen layer, so CLEAR strokes clear only earlier
        // strokes there. restore then composites that layer over the white fill and the photo.
        canvas.saveLayer(null, null);
        for (int i = 0; i < pathList.size(); i++) {
            PathItem path = pathList.get(i);
            if (path.status == STATUS_ERASER) {
                clearPaint.setStrokeWidth(path.width * 1.5f);
                canvas.drawPath(path.path, clearPaint);
            } else {
                paint.setStrokeWidth(path.width);
                paint.setColor(path.color);
                canvas.drawPath(path.path, paint);
            }
        }
        canvas.restore();
        return bitmap;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // There is no invalidate here; the photo appears at the next draw and is also used by
        // getBitmap.
        photo=bitmap;
    }

    public void savek() {
    }
}
