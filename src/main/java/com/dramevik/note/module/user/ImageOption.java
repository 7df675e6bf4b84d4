/*
 * Provides image-loading helpers: tinting drawables from a fixed nine-color cycle, and three
 * Universal Image Loader option presets that all cache in memory and on disk. The round preset
 * plugs in the nested Displayer, which turns each loaded bitmap into a CircleDrawable that clips
 * the image to an oval through a BitmapShader. The corner preset uses the library's
 * RoundedBitmapDisplayer with a 5 dp radius, and the plain preset leaves display to the library
 * default.
 */
package com.dramevik.note.module.user;

import android.content.res.ColorStateList;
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

import androidx.core.graphics.drawable.DrawableCompat;

import com.dramevik.note.R;
import com.dramevik.diary.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ImageOption {

    /**
     * Wraps through DrawableCompat so the tint list applies on every supported platform level;
     * callers must use the returned drawable, since the tint is set on the wrapper.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static Drawable setDrawableColor(Drawable drawable, int i){
        // Cycles through nine tints by i modulo 9, e.g. i = 10 gives index 1 and the second color;
        // a negative i not divisible by 9 leaves a negative remainder and lands in the final else
        // branch.
        int index = i%9;
        if (index==0){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFFFD178));
        }else if(index==1){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFF90C7F2));
        }else if(index==2){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFF8AA8F));
        }else if(index==3){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFA3D989));
        }else if(index==4){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFF8AD5B1));
        }else if(index==5){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFE49FCE));
        }else if(index==6){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFFFA6C0));
        }else if(index==7){
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFA8B6EA));
        }else{
            drawable = tintDrawable(drawable, ColorStateList.valueOf(0xFFC2E68F));
        }
        return drawable;
    }

    /**
     * Circle avatar preset: the default user icon shows while loading, for an empty URI and on
     * failure, and bitmaps decode as ARGB_8888 rather than the 4444 format of the other presets.
     */
    public static DisplayImageOptions getRoundOptions() {
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.icon_default_user)
                        .showImageForEmptyUri(R.drawable.icon_default_user)
                        .showImageOnFail(R.drawable.icon_default_user)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new ImageOption.Displayer(0))
                        .cacheOnDisk(true).build();
        return options;
    }

    /**
     * Rounded-corner preset with no placeholder images; the radius is 5 dp converted to pixels by
     * DisplayUtil.
     */
    public static DisplayImageOptions getCornerOptions() {
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(5)))
                        .cacheOnDisk(true).build();
        return options;
    }


    /**
     * Plain preset with no displayer set, so the loaded bitmap is shown as is.
     */
    public static DisplayImageOptions getDio() {
        DisplayImageOptions dio = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false) //重新加载的时候是否设置为默认图
                .cacheInMemory(true) //加载到内存缓存中
                .cacheOnDisk(true)   //加载到硬盘缓存中
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        return dio;
    }

    public static class Displayer extends RoundedBitmapDisplayer {

        public Displayer(int margin) {
            super(margin);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Ignores loadedFrom and the inherited corner radius; margin is the value given to the
            // constructor, 0 for the round preset.
            imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
        }

        public class CircleDrawable extends Drawable {
            private final RectF mRect = new RectF();
            private final BitmapShader bitmapShader;
            private final Paint paint;
            private RectF mBitmapRect;
            private final int margin;

            /**
             * The margin field is fixed at 0, so mRect always spans the full bounds, while the
             * margin argument only trims mBitmapRect, the part of the bitmap that gets sampled.
             */
            public CircleDrawable(Bitmap bitmap, int margin) {
                this.margin = 0;
                // CLAMP repeats edge pixels instead of tiling if the mapped area reaches past the
                // bitmap.
                bitmapShader =
                        new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mBitmapRect =
                        new RectF(margin, margin, bitmap.getWidth() - margin,
                                bitmap.getHeight() - margin);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                mRect.set(margin, margin, bounds.width() - margin,
                        bounds.height() - margin);
                Matrix shaderMatrix = new Matrix();
                // FILL scales each axis independently, so a bitmap whose aspect ratio differs from
                // the bounds is stretched, not cropped; e.g. a 200x100 bitmap in 100x100 bounds is
                // halved horizontally only.
                shaderMatrix.setRectToRect(mBitmapRect, mRect,
                        Matrix.ScaleToFit.FILL);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                // Radii of half the width and height turn the rounded rect into an ellipse: a
                // circle for square bounds, and radii 50 and 30 for 100x60 bounds.
                canvas.drawRoundRect(mRect, mRect.width() / 2,
                        mRect.height() / 2, paint);
            }

            @Override
            public int getOpacity() {
                // Translucent because the area outside the oval is left undrawn.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

        }

    }
}
