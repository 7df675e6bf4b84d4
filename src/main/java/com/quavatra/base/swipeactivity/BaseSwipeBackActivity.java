/*
 * Base activity for swipe-back screens that adds skin support, a see-through status bar and a
 * shared progress dialog. It registers with SkinManager in onCreate and unregisters in onDestroy.
 * All three setContentView variants run setColor and then apply the skin to the new view. The
 * progress dialog is one per activity. It is shown and updated through showProgressDialog, and it
 * is closed on the UI thread by closeProgressDialog or when the activity is destroyed.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dramevik.diary.view.MyProgressDialog;
import com.zhy.changeskin.SkinManager;

/**
 * 一个简单的基于类来实现滑动返回。
 */
public class BaseSwipeBackActivity extends SwipeBackActivity {
	private MyProgressDialog proDialog = null;

	/**
	 * TAG标记
	 */
	public static final String TAG = BaseSwipeBackActivity.class.getName();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkinManager.getInstance().register(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
		// Dismisses a dialog that is still showing, so it is not left attached to a destroyed
		// window.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}


	public void setContentView(int layoutResID) {
		// Inflates with a null parent and hands the view to setContentView(View), so layout files
		// get the same status bar and skin handling.
		View view = getLayoutInflater().inflate(layoutResID,null);
		setContentView(view);
		SkinManager.getInstance().injectSkin(view);
	}

	public void setContentView(View view) {
		super.setContentView(view);
		setColor(this,view);
		SkinManager.getInstance().injectSkin(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setColor(this,view);
		SkinManager.getInstance().injectSkin(view);
	}


	/**
	 * 设置透明的沉浸式状态栏
	 *
	 * 要注意的是如果界面要设置该效果，注意该布局一定是在xml里面约束的，
	 * id的写法为emptyView
	 * @param act
	 */
	public static void setColor(Activity act, View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The placeholder is looked up by resource name, so any layout with a view of id
			// emptyView gets it sized to the status bar height; layouts without one are left as
			// they are.
			int id = view.getResources().getIdentifier("emptyView", "id", act.getPackageName());//获取id

			if(view != null){
				View statusBarView = view.findViewById(id); // 需要设置空的占位
				if(statusBarView != null){
					statusBarView.setVisibility(View.VISIBLE);
					statusBarView.getLayoutParams().height = getStatusHeight(act);
				}
			}
			// From Lollipop on, the translucent flag set above is cleared again. It is replaced by
			// a transparent status bar color with fullscreen layout, so content draws under the
			// bar, and the light-status-bar flag asks for dark icons.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = act.getWindow();

				//清除半透明的状态栏和导航栏
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

				//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * 创建一个和状态栏一样高的带颜色的View
	 * @param activity
	 * @return
	 */
	protected static View createStatusView(Activity activity, int color) {
		// 获得状态栏高度
		int resourceId = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int statusBarHeight = activity.getResources().getDimensionPixelSize(
				resourceId);
		// 绘制一个和状态栏一样高的矩形 create a rect space with status bar
		View statusView = new View(activity);
		// The params are LinearLayout ones, meant for a LinearLayout parent: full width and status
		// bar height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusView.setLayoutParams(layoutParams);
		statusView.setBackgroundColor(color);
		return statusView;
	}


	/**
	 * 获取状态栏的高度
	 *
	 * @param activity
	 * @return 状态栏高度
	 */
	protected static int getStatusHeight(Activity activity) {
		// Height in pixels of the system dimen status_bar_height, looked up in the android
		// package.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return activity.getResources().getDimensionPixelSize(id);
	}


	/**
	 * One dialog per activity is created lazily and reused. Calling again while it is showing only
	 * updates the text. The text view exists once the dialog has been shown.
	 */
	public void showProgressDialog(String msg) {
		if (proDialog == null) {
			proDialog = new MyProgressDialog(this);
		}
		if (!isFinishing() && !proDialog.isShowing()) {
			proDialog.show();
		}
		// This variant always leaves the dialog cancelable, even if an earlier call made it
		// non-cancelable.
		proDialog.setCancelable(true);
		if (proDialog.loadingDialogText != null) {
			proDialog.loadingDialogText.setText(msg);
		}
	}

	public void showProgressDialog(String msg, boolean isCancelable) {
		if (proDialog == null) {
			proDialog = new MyProgressDialog(this);
		}
		if (!isFinishing() && !proDialog.isShowing()) {
			proDialog.show();
		}
		proDialog.setCancelable(isCancelable);
		if (proDialog.loadingDialogText != null) {
			proDialog.loadingDialogText.setText(msg);
		}
	}

	public void closeProgressDialog() {
		// Posted to the UI thread, so it can be called from worker threads; dismiss runs only if
		// the dialog exists and is showing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}

			}
		});
	}
}
