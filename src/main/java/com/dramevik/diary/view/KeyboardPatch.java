/*
 * Keeps a content view above the soft keyboard by setting its bottom margin to the keyboard's
 * height. enable switches the window to resize mode and, on KitKat and later, watches global
 * layout. disable switches back to pan mode and stops watching. Each layout pass measures the
 * keyboard as the screen height below the visible frame. The content view must be laid out inside
 * a RelativeLayout, because its params are cast to that type.
 */
package com.dramevik.diary.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dramevik.diary.utils.DisplayUtil;

import java.lang.reflect.Method;

public class KeyboardPatch {
    private Activity activity;
    private View decorView;
    private View contentView;
    private int smartBarHeight;
    
    public KeyboardPatch(Activity activity, View contentView) {
        this.activity = activity;
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }
    
    public void enable() {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
    
    public void disable() {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            DisplayMetrics dm = decorView.getContext().getResources().getDisplayMetrics();
            // The keyboard height is the part of the screen below the visible frame, so a status
            // bar above the frame does not count. For a 1920 screen and a frame of 60..1100:
            // 1920-1100 = 820.
            int keyboardHeight = dm.heightPixels - r.bottom;

            //判断是否为flyme操作系统
            if(isFlyme() && keyboardHeight < DisplayUtil.dip2px(100)) {
                // On devices where isFlyme is true, a gap under 100dp is taken to be a bottom bar,
                // not a keyboard, and is stored to be subtracted from later readings. A 96 px gap
                // sets smartBarHeight to 96 and gives 0; a later 916 px gap gives 820.
                smartBarHeight = keyboardHeight;
            }
            keyboardHeight -= smartBarHeight;
            
            if (keyboardHeight < 0) {
                keyboardHeight = 0;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            // requestLayout is called only when the margin actually changes, so repeated layout
            // passes with the same height do not trigger a new layout.
            if(keyboardHeight!=0){
            	 if(params.bottomMargin != keyboardHeight){
                     params.setMargins(0,0,0,keyboardHeight);
                     contentView.requestLayout();
                 }
            }else{
            	if(params.bottomMargin != 0){
                    params.setMargins(0,0,0,0);
                    contentView.requestLayout();
                }
            }
           
        }
    };
    //判断是否为flyme
    public static boolean isFlyme() {
        try {
            // Look up Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }
}
