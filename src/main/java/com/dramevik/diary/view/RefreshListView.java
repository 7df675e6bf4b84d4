/*
 * A ListView with a pull-down refresh header and a load-more footer, both hidden by negative top
 * padding. A downward drag while the first row shows moves the header with damping and switches
 * between the pull and release states. Releasing past the threshold animates the header to padding
 * 0 through the Scroller and computeScroll, enters the refreshing state and calls onRefreash.
 * Reaching the last row on fling or idle shows the footer, sets isLoadingMOre and calls
 * onLoadMore. The caller ends either one through onRefreashComplete, which checks isLoadingMOre
 * first.
 */
package com.dramevik.diary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.topic.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * 下拉刷新
	 */
	private static final int STATE_PULL_REFRESH = 0;
	/**
	 * 松开刷新
	 */
	private static final int STATE_RELEASE_REFRESH = 1;
	/**
	 * 正在刷新
	 */
	private static final int STATE_REFRESHING = 2;
	/**
	 * 当前状态
	 */
	private int mCurrrentState = STATE_PULL_REFRESH; 
	/**
	 * 下拉刷新的View
	 */
	private View mHeaderView;
	/**
	 * 头部需要隐藏的高度
	 */
	private int measuredHeight;
	/**
	 * Header text view, rewritten by refreshState for each state.
	 */
	private TextView tvTime;
	private RotateAnimation animUp;
	private RotateAnimation animDown;
	/**
	 * -1 means no drag start is recorded; ACTION_UP resets it outside the refreshing state.
	 */
	private int startY = -1;
	/**
	 * Animates the header's top padding; computeScroll applies each step.
	 */
	private Scroller scroller;
	private int scrollY;
	private View footerView;
	/**
	 * The footer is hidden by a negative top padding of its own full height.
	 */
	private int mFooterViewHeight;
	public RefreshListView(Context context) {
		super(context);
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHeaderView();
		initFooterView();
	}
	private void initHeaderView(){
		//弹力初始化。
		scroller = new Scroller(getContext());
		// Header is added before it is measured; measure(0, 0) asks for its unconstrained size.
		mHeaderView = View.inflate(getContext(), R.layout.diary_header, null);
		//header的反方向偏移值
		int offset = DisplayUtil.dip2px(55);
		//确保header先出现
		addHeaderView(mHeaderView);
		 tvTime = (TextView) mHeaderView.findViewById(R.id.refresh_text);
		//测量
		mHeaderView.measure(0, 0);
		//获取实际的测量值
		measuredHeight = mHeaderView.getMeasuredHeight();
		// Example: a 200px header with a 150px offset gives measuredHeight 50, so padding -50
		// hides 50px and leaves 150px showing.
		measuredHeight -=offset;
		// 修改偏移值。
		mHeaderView.setPadding(0,-measuredHeight, 0, 0);
		//箭头动画初始化
		initArrowAnim();
	}
	public void initFooterView(){
		footerView = View.inflate(getContext(), R.layout.diary_header, null);
		addFooterView(footerView);
		footerView.measure(0, 0);
		mFooterViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -mFooterViewHeight, 0, 0);
		//滚动事件。
		setOnScrollListener(this);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this holds once the footer row is visible
		// and no load-more is pending.
		if((scrollState==OnScrollListener.SCROLL_STATE_FLING||scrollState == OnScrollListener.SCROLL_STATE_IDLE)&&getLastVisiblePosition()==(getCount()-1)&&!isLoadingMOre){
			//显示加载更多的footer
			footerView.setPadding(0, 0, 0, 0);
			// Scrolls to the footer so the now-padded footer is fully in view.
			setSelection(getCount()-1);
			isLoadingMOre = true;
			if(mListener!=null){
				mListener.onLoadMore();
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Covers a move that arrives without a recorded ACTION_DOWN.
				if(startY==-1){
					startY = (int) ev.getRawY();
				}
				if(mCurrrentState==STATE_REFRESHING){
					break;
				}
				endY = (int) ev.getRawY();
				int dy = endY - startY;
				// Only a downward drag while the header row is visible moves the header; other
				// moves fall through to normal list scrolling.
				if(dy>0&&getFirstVisiblePosition()==0){
					//乘以0.4算出阻尼
					int padding = dy * 2 / 5 - measuredHeight;
					mHeaderView.setPadding(0,padding, 0, 0);
					//根据偏移切换状态
					if(padding>0&&mCurrrentState!=STATE_RELEASE_REFRESH){
						mCurrrentState = STATE_RELEASE_REFRESH;
						//刷新头的状态
						refreshState();
					}else if(padding<0&&mCurrrentState!=STATE_PULL_REFRESH){
						mCurrrentState = STATE_PULL_REFRESH;
						refreshState();
					}
					// Consuming the move keeps the list from scrolling while the header is
					// dragged.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mCurrrentState == STATE_REFRESHING){
					break;
				}
				startY= -1;
				if(mCurrrentState == STATE_RELEASE_REFRESH){
					mCurrrentState = STATE_REFRESHING;
					//弹回到原来的高度
					scroller.abortAnimation();
					// dy 0 plus setFinalY(0) makes the animation run from the current padding to
					// 0.
					scroller.startScroll(0,mHeaderView.getPaddingTop(), 0,0, SCROLLTIMER);
					scroller.setFinalY(0);
					//触发computeScroll
					postInvalidate();
					//刷新头的状态
					refreshState();
				}else if(mCurrrentState == STATE_PULL_REFRESH){
					//消失; a pending load-more keeps its footer and flag for its own completion
					boolean loadingMore = isLoadingMOre;
					isLoadingMOre = false;
					onRefreashComplete();
					isLoadingMOre = loadingMore;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
	private int endY;
	/**
	 * Duration shared by both header animations.
	 */
	private int SCROLLTIMER = 300;

	/**
	 * 获取当前时间
	 * @return 格式化后的时间
	 */
	private String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	/**
	 * 箭头动画初始化
	 */
	private void initArrowAnim() {
		// Rotates about the view centre to -180 degrees and back over 500 ms, holding the end
		// angle.
		animUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animUp.setDuration(500);
		animUp.setFillAfter(true);
		animDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animDown.setDuration(500);
		animDown.setFillAfter(true);
	}
	/**
	 * 刷新头的状态
	 */
	private void refreshState() {
		switch (mCurrrentState) {
			case STATE_PULL_REFRESH:
				tvTime.setText("下拉同步");
				break;
			case STATE_RELEASE_REFRESH:
				tvTime.setText("松开同步");
				break;
			case STATE_REFRESHING:
				tvTime.setText("正在同步...");
				mCurrrentState = STATE_REFRESHING;
				if (mListener != null) {
					mListener.onRefreash();
				}
				break;
		}
	}
	OnRefreashListener mListener;
	private boolean isLoadingMOre;

	public void setOnRefreashListener(OnRefreashListener l) {
		mListener = l;
	}

	public interface OnRefreashListener {
		/**
		 * 下拉刷新
		 */
		void onRefreash();
		/**
		 * 上拉加载更多
		 */
		void onLoadMore();
	}
	/**
	 * This is shared by both refresh and load-more. While a load-more is pending, it only hides
	 * the footer and clears the flag, leaving the header alone. Otherwise it resets the state and
	 * animates the header back to -measuredHeight. ACTION_UP also calls it, with the load-more
	 * flag set aside, to retract a header that was not pulled past the threshold.
	 */
	public void onRefreashComplete() {
		if(isLoadingMOre){
			footerView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMOre = false;
			return;
		}
		mCurrrentState = STATE_PULL_REFRESH;
		scroller.abortAnimation();
		// setFinalY overrides the target, so the header always ends at -measuredHeight whatever
		// its starting padding.
		scroller.startScroll(0, mHeaderView.getPaddingTop(), 0, -measuredHeight, SCROLLTIMER);
		scroller.setFinalY(-measuredHeight);
		postInvalidate();
	}
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Guards calls that arrive before initHeaderView assigns the scroller.
		if(scroller!=null){
			if(scroller.computeScrollOffset()){
				scrollY = scroller.getCurrY();
				// Each animation step becomes the header's top padding, and the redraw schedules
				// the next step.
				mHeaderView.setPadding(0,scrollY, 0, 0);
				postInvalidate();
			}
		}

	}
	public void noFooterView(){
		// Gives the footer a top padding of its full height; isLoadingMOre is left unchanged.
		footerView.setPadding(0, mFooterViewHeight, 0, 0);
	}

	public boolean isPulling(){
		// True only while the header rests at its hidden padding, so it is false during a drag or
		// a refresh.
		return mHeaderView.getPaddingTop()==-measuredHeight;
	}

	public boolean isRefreshing(){
		return mCurrrentState == STATE_REFRESHING;
	}
}
