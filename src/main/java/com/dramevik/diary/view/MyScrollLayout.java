/*
 * Horizontal pager that lays its children side by side, each sized to the pager, and shows one
 * full-width screen at a time through scrollX. onInterceptTouchEvent takes over a gesture once it
 * moves mostly sideways past a small slop. onTouchEvent then drags the content and, on release,
 * snaps to a neighbouring or nearest screen. Snaps are animated by a Scroller that computeScroll
 * advances each frame. mCurScreen is the settled screen; the listener hears about it on every snap
 * that moves.
 */
package com.dramevik.diary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dramevik.diary.utils.DisplayUtil;

public class MyScrollLayout extends ViewGroup {
  private static final String TAG = "ScrollLayout";
  private static final int TOUCH_STATE_REST = 0;
  private static final int TOUCH_STATE_SCROLLING = 1;
  private static final int SNAP_VELOCITY = 300;
  private int mDefaultScreen = 0;
  private Scroller mScroller;
  private int mCurScreen;
  private int tempPosition;
  //  手指拨动速度跟踪器
  private VelocityTracker mVelocityTracker;
  private float mLastMotionX ,downX;
  private float downY = 0;
  private int mTouchState = TOUCH_STATE_REST;
  private OnViewChangeListener mOnViewChangeListener;
  private int childTouchState;
  public MyScrollLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
  }
  public MyScrollLayout(Context context) {
      super(context);
      init(context);
  }
  public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
  }

  private void init(Context context) {
	  mCurScreen = mDefaultScreen;
      mScroller = new Scroller(context);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
	  // Children are placed only when the pager's bounds change, in child order, skipping GONE
	  // ones. Screen i therefore starts at i times the width.
	  if (changed) {
	      int childLeft = 0;
	      final int childCount = getChildCount();
	      for (int i = 0; i < childCount; i++) {
	          final View childView = getChildAt(i);
	          if (childView.getVisibility() != View.GONE) {
	              final int childWidth = childView.getMeasuredWidth();
	              childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
	              childLeft += childWidth;
	          }
	      }
	  }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  final int width = MeasureSpec.getSize(widthMeasureSpec);
	  // The children are given the same width and height as the scrollLayout
      final int count = getChildCount();
      for (int i = 0; i < count; i++) {
    	  getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
      }
      // Re-applying the scroll here keeps the current screen in view after a size change, and
      // makes a value set by setScreen take effect on the next measure.
      scrollTo(mCurScreen * width, 0);
  }
  
  public void snapToDestination() {
    final int screenWidth = getWidth();
    // Adding half a width rounds to the nearest screen. With width 1080 and scrollX 1700,
    // (1700+540)/1080 gives screen 2.
    final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
    snapToScreen(destScreen);
  }
  
  public void snapToScreen(int whichScreen) {
	  // The target is clamped to the child range, so a fling past either end lands on the first or
	  // last screen.
	  whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
      if (getScrollX() != (whichScreen * getWidth())) {
    	  final int delta = whichScreen * getWidth() - getScrollX();
    	  // The scroll lasts 300 ms. computeScroll moves the view along it.
    	  mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
    	  mCurScreen = whichScreen;
          invalidate();// Redraw the layout
          if (mOnViewChangeListener != null) {
        	    mOnViewChangeListener.OnViewChange(mCurScreen);
    	  }
	  }
  }
  
  @Override
  public void computeScroll() {
	  if (mScroller.computeScrollOffset()) {
		  scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
          postInvalidate();
      }
  }
  

  @Override
  public boolean onTouchEvent(MotionEvent event) {
	  final int action = event.getAction();
	  final float x = event.getX();
	  
      switch (action) {
           case MotionEvent.ACTION_DOWN:
               // The tracker may already exist from onInterceptTouchEvent, which has recorded this
               // down event itself.
               if (mVelocityTracker == null) {
                   mVelocityTracker = VelocityTracker.obtain();
                   mVelocityTracker.addMovement(event);
               }
        
               if (!mScroller.isFinished()){
            	   mScroller.abortAnimation();
               }
               mLastMotionX = x;
               downX=x;
               return true;
          
           case MotionEvent.ACTION_MOVE:
        	   
        	   // mLastMotionX-x is positive when the finger moves left. The drag position itself
        	   // is measured from the down point, offset by the current screen.
        	   if (IsCanMove((int)(mLastMotionX-x))) {
                       
                     if (mVelocityTracker != null){
                   	  mVelocityTracker.addMovement(event);
                     }
                   
                     mLastMotionX = x;
                     scrollTo((int)(downX-x)+mCurScreen*getWidth(), 0);
                     
                }
        	   break;
          
           // A parent taking the gesture over ends it like a release, so the pager still snaps.
           case MotionEvent.ACTION_CANCEL:
           case MotionEvent.ACTION_UP:
               int velocityX = 0;

            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);
                // Velocity is in pixels per second. A positive value means the finger moved right,
                // which reveals the previous screen.
                mVelocityTracker.computeCurrentVelocity(1000);
        	 velocityX = (int) mVelocityTracker.getXVelocity();
            }
            if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                // Fling enough to move left
                snapToScreen(mCurScreen - 1);
               
            } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                // Fling enough to move right
                snapToScreen(mCurScreen + 1);
               
            } else {
                snapToDestination();
               
            }
            if (mVelocityTracker != null){
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
                break;
       }
       return true;
    }

    /**
     * Refuses a drag that would pull past the first screen's left edge or the last screen's right
     * edge.
     */
    private boolean IsCanMove(int deltaX) {
  	  if (getScrollX() <= 0 && deltaX < 0)
        {
             return false;
        }
  	  if (getScrollX() >= (getChildCount() - 1) * getWidth()
                  && deltaX > 0)
        {
             return false;
        }
  	  return true;
    }
    
    public int getCurrentScreen(){
      return mCurScreen;
    }
    
    /**
     * Sets the settled screen without scrolling or notifying the listener.
     */
    public void setScreen(int x){
    	mCurScreen=x;
    }
    
    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    public interface OnViewChangeListener {
        void OnViewChange(int curView);
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a sideways drag is claimed, later moves are taken without re-checking the slop.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) return true;
		if (mVelocityTracker == null) {  
            mVelocityTracker = VelocityTracker.obtain();  
        }  
        mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        	
	            mLastMotionX = x;
	            downX=x;
	            downY = y;
	            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	            childTouchState = TOUCH_STATE_REST;
	            break;

	        case MotionEvent.ACTION_MOVE:
	        	
	            final int xDiff = (int)Math.abs(downX-x);
	            final int yDiff = (int)Math.abs(downY-y);
	            
	            if(xDiff==0&&yDiff==0)return false;
	            // Movements under 3dp in both directions are too small to classify, so the child
	            // keeps the event.
	            if(xDiff<DisplayUtil.dip2px(3)&&yDiff<DisplayUtil.dip2px(3)){
	            	return false;
	            }
	            // A mostly vertical move marks the gesture as the child's, and it stays so until
	            // the next down. A later sideways move is then not intercepted.
	            if (xDiff >= yDiff&&childTouchState!=TOUCH_STATE_SCROLLING) {
	            	if(mTouchState==TOUCH_STATE_REST){
	            		mTouchState = TOUCH_STATE_SCROLLING;
	            	}
	            } else {
	            		childTouchState=TOUCH_STATE_SCROLLING;
	            }

	            break;

	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        	// Release the drag
	        	mTouchState = TOUCH_STATE_REST;
	        	if (mVelocityTracker != null) {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
	            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
        return mTouchState == TOUCH_STATE_REST ? false : true;
	}
}
