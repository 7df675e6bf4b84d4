/*
 * Universal Image Loader displayer that shows each loaded bitmap as an ellipse, a circle when the
 * view is square. display wraps the bitmap in CircleDrawable, whose shader matrix is rebuilt in
 * onBoundsChange to stretch the bitmap over the bounds before draw clips it to the oval.
 */
package com.dramevik.diary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class Displayer extends RoundedBitmapDisplayer {
    public Displayer(int margin) {
        super(margin);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
    }

    public class CircleDrawable extends Drawable {
        private final Paint paint;
        private final BitmapShader bitmapShader;
        private final int margin;
        private RectF mBitmapRect;
        private final RectF mRect = new RectF();

        public CircleDrawable(Bitmap bitmap, int margin) {
            // The drawable's own margin is fixed at 0, so the oval fills the bounds; the argument
            // only insets the source rect, e.g. margin 5 on a 100x100 bitmap samples 5 to 95.
            this.margin = 0;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            Matrix matrix = new Matrix();
            // FILL maps the source rect onto the bounds with independent x and y scale, so the
            // image may be stretched.
            matrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Radii of half the width and height turn the rounded rect into a full ellipse.
            canvas.drawRoundRect(mRect, mRect.width() / 2f, mRect.height() / 2f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
