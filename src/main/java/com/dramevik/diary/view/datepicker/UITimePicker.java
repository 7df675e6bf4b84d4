/*
 * Shows an hour and minute wheel picker in a dialog pinned to the bottom of the screen at full
 * width. The constructor inflates the layout, wires both wheels and both buttons, and starts the
 * wheels at the current time. Each finished scroll rewrites the title as "HH:mm". Confirm hands
 * the title view to the listener, and cancel only closes the dialog. Nothing is displayed until
 * show is called.
 */
package com.dramevik.diary.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.topic.R;
import com.quavatra.base.view.datepicker.NumericPickerAdapter;
import com.quavatra.base.view.datepicker.OnPickerSelectListener;
import com.quavatra.base.view.datepicker.WheelView;

import java.util.Calendar;

/**
 * Hour and minute picker shown as a bottom dialog, the time twin of UIDatePicker.
 */
public class UITimePicker extends LinearLayout implements WheelView.OnPickerScrollListener {
	private WheelView hourView;
	private WheelView minuteView;

	private OnPickerSelectListener onPickerSelectListener;
	private Dialog dialog;
	private TextView titleView;

	private Context _context;

	public UITimePicker(Context context) {
		super(context);
		_context = context;
		init();
	}

	private void init() {
		// The dialog is built once here and reused by every show call. A touch outside it closes
		// it.
		dialog = new Dialog(_context, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this LinearLayout itself, so the findViewById calls below
		// find the wheels and buttons among its children.
		mInflater.inflate(R.layout.girlcalendar_uitimepicker, this);

		hourView = (WheelView) findViewById(R.id.hour);
		// The picker listens to both wheels, so onScrollingFinished keeps the title in step with
		// whichever wheel moved.
		hourView.addScrollingListener(this);

		minuteView = (WheelView) findViewById(R.id.minute);
		minuteView.addScrollingListener(this);

		Button rightButton = (Button) findViewById(R.id.rightButtonForTimePicker);
		rightButton.setText("确定");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in UIDatePicker, confirm only dismisses when a listener is set.
				if (onPickerSelectListener != null) {
					dialog.dismiss();
					// The listener gets the title view, whose text holds the chosen time, with -1
					// in place of a position.
					onPickerSelectListener.onSelect(titleView, -1);
				}
			}
		});
		Button leftButton = (Button) findViewById(R.id.leftButtonForTimePicker);
		leftButton.setText("取消");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		titleView = (TextView) findViewById(R.id.timePickerTitleView);

		// Both wheels start at the current time and wrap around.
		Calendar ctime = Calendar.getInstance();
		// "%02d" pads each item to two digits. For example, hour 8 is shown and returned as "08".
		hourView.setAdapter(new NumericPickerAdapter(0, 23, "%02d"));
		hourView.setLabel("时");
		hourView.setCyclic(true);
		hourView.setCurrentItem(ctime.get(Calendar.HOUR_OF_DAY));

		minuteView.setAdapter(new NumericPickerAdapter(0, 59, "%02d"));
		minuteView.setLabel("分");
		minuteView.setCyclic(true);
		minuteView.setCurrentItem(ctime.get(Calendar.MINUTE));

		titleView.setText(getSelectTime());
	}

	/**
	 * 设置选中监听
	 */
	public void setOnPickerSelectListener(
			OnPickerSelectListener onPickerSelectListener) {
		// A null listener is ignored and any earlier listener is kept, so a listener can't be
		// cleared.
		if (onPickerSelectListener != null) {
			this.onPickerSelectListener = onPickerSelectListener;
		}
	}

	public void show() {
		dialog.show();
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT; // 设置宽度
		// Bottom gravity and MATCH_PARENT width are pushed through onWindowAttributesChanged, so
		// the dialog spans the screen along its lower edge.
		dialog.onWindowAttributesChanged(lp);
		mWindow.setWindowAnimations(R.style.PopupAnimation);
		dialog.setContentView(this);
	}

	/**
	 * 获取选定时间，如 "08:30"
	 */
	private String getSelectTime() {
		// Joins the two padded items. For example, hour item "08" and minute item "30" give
		// "08:30".
		return getHour() + ":" + getMinute();
	}

	/**
	 * 获取时
	 */
	public String getHour() {
		// Returns the adapter's text for the selected index, not a number.
		return hourView.getAdapter().getItem(hourView.getCurrentItem());
	}

	/**
	 * 获取分
	 */
	public String getMinute() {
		return minuteView.getAdapter().getItem(minuteView.getCurrentItem());
	}

	/**
	 * Nothing happens when a scroll starts; the title changes only when the scroll finishes.
	 */
	@Override
	public void onScrollingStarted(WheelView view) {
	}

	@Override
	public void onScrollingFinished(WheelView view) {
		titleView.setText(getSelectTime());
	}
}
