/*
 * A date picker with year, month and day wheels, shown in a Dialog anchored to the bottom of the
 * screen. A change on the year or month wheel rebuilds the day wheel through setDayNumc and
 * setDayWheel, which apply month lengths and a leap-year rule. The confirm button dismisses the
 * dialog and passes the title view to the OnPickerSelectListener; the cancel button only
 * dismisses. setTimeTitleView switches to a range mode with left and right end labels. Touching an
 * end loads its date into the wheels, and each finished scroll writes the wheels back to the
 * selected end. Dates are read from the wheel adapters as year-MM-dd text.
 */
package com.dramevik.diary.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.topic.R;
import com.quavatra.base.view.datepicker.NumericPickerAdapter;
import com.quavatra.base.view.datepicker.OnPickerSelectListener;
import com.quavatra.base.view.datepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIDatePicker extends LinearLayout implements WheelView.OnPickerScrollListener, View.OnTouchListener {
	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;

	private SimpleDateFormat df;
	private Date date;
	private Calendar ctime;
	private Window mWindow;
	private WindowManager.LayoutParams lp;

	private OnPickerSelectListener onPickerSelectListener;
	private Dialog dialog;

	// 判断是否天数如果发生改变为true，不然为false
	private boolean isDayChanged = false;

	/**
	 * isLeapYear applies the Gregorian rule from this year on and a plain every-fourth-year rule
	 * before it.
	 */
	private static int gregorianCutoverYear = 1582;

	private int tag;
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private TextView leftTitleButton;
	private TextView rightTitleButton;
	private RelativeLayout titleLayout;
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout uidatepicker_wheelLinearLayout;
	private RelativeLayout uidatepicker_wheelRelativeLayout;
	/**
	 * Chooses which range end onScrollingFinished writes; onTouch and setTimeTitleView set it.
	 */
	private boolean leftTitleButtonIsSelect = true;

	private Context _context;

	public UIDatePicker(Context context) {
		super(context);
		_context = context;
		init();
	}

	public UIDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	private void init() {
		dialog = new Dialog(_context, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout to this view so the findViewById calls below find the wheels and
		// buttons.
		mInflater.inflate(R.layout.girlcalendar_uidatepicker, this);

		yearView = (WheelView) findViewById(R.id.year);
		yearView.addScrollingListener(this);

		monthView = (WheelView) findViewById(R.id.month);
		monthView.addScrollingListener(this);

		dayView = (WheelView) findViewById(R.id.day);
		dayView.addScrollingListener(this);

		leftButton = (Button) findViewById(R.id.leftButtonForDatePicker);

		rightButton = (Button) findViewById(R.id.rightButtonForDatePicker);

		leftTitleButton = (TextView) findViewById(R.id.leftButtonForDatePickerTitle);

		rightTitleButton = (TextView) findViewById(R.id.rightButtonForDatePickerTitle);

		rightButton.setText("确定");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, confirm does nothing and the dialog stays open.
				if (onPickerSelectListener != null) {
					dialog.dismiss();
					onPickerSelectListener.onSelect(titleView, -1);
				}
			}
		});
		leftButton.setText("取消");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		titleView = (TextView) findViewById(R.id.datePickerTitleView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleViewLineForDatePicker);
		ctime = Calendar.getInstance();
		// The construction-time date; setDayWheel keeps reading its day of month until the user
		// moves the day wheel.
		date = ctime.getTime();

		// 年设置
		NumericPickerAdapter numericPickerAdapter1 = new NumericPickerAdapter(
				1949, 2100);
		df = new SimpleDateFormat("yyyy", Locale.getDefault());
		yearView.setAdapter(numericPickerAdapter1);
		yearView.setLabel("年");
		// The year adapter starts at 1949, so index = year - 1949; for example, 2024 becomes 75.
		yearView.setCurrentItem(Integer.parseInt(df.format(date)) - 1949);

		// 月设置
		monthView.setAdapter(new NumericPickerAdapter(1, 12, "%02d"));
		monthView.setLabel("月");
		monthView.setCyclic(true);
		df = new SimpleDateFormat("MM", Locale.getDefault());
		// "MM" yields 01 to 12, so index = month - 1.
		monthView.setCurrentItem(Integer.parseInt(df.format(date)) - 1);

		// 日设置
		dayView.setLabel("日");
		dayView.setCyclic(true);
		// Items such as "03" parse back to 3, giving the month number that setDayNumc expects.
		setDayNumc(
				Integer.parseInt(yearView.getAdapter().getItem(
						yearView.getCurrentItem())),
				Integer.parseInt(monthView.getAdapter().getItem(
						monthView.getCurrentItem())));

		// 年监听
		yearView.addChangingListener(new WheelView.OnPickerChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDayNumc(
						Integer.parseInt(yearView.getAdapter().getItem(
								yearView.getCurrentItem())),
						Integer.parseInt(monthView.getAdapter().getItem(
								monthView.getCurrentItem())));

			}
		});
		// 月监听
		monthView.addChangingListener(new WheelView.OnPickerChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDayNumc(
						Integer.parseInt(yearView.getAdapter().getItem(
								yearView.getCurrentItem())),
						Integer.parseInt(monthView.getAdapter().getItem(
								monthView.getCurrentItem())));
			}
		});
		// 日监听
		dayView.addChangingListener(new WheelView.OnPickerChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only ever set to true here, so once the day wheel moves, later rebuilds keep the
				// clamped index instead of the stored date.
				isDayChanged = true;
			}
		});

		if (dialog != null) {
			titleView.setText(getSelectDate());
		}
	}

	private void setDayNumc(int nYear, int nMonth) {
		// A month outside 1 to 12 matches no case and leaves the day wheel as it is.
		switch (nMonth) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				// The leap flag is passed for every month, but setDayWheel uses it only when max
				// is 28.
				setDayWheel(31, isLeapYear(nYear));
				break;
			case 2:
				setDayWheel(28, isLeapYear(nYear));
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				setDayWheel(30, isLeapYear(nYear));
				break;
		}
	}

	/**
	 * A leap year (leapYear) only turns 28 into 29. The current day index is clamped
	 * to the new length. For example, with day 31 (index 30) selected and the month switched to
	 * April, the index becomes 29, which is day 30.
	 */
	private void setDayWheel(int max, boolean leapYear) {
		if (leapYear) {
			if (max == 28) {
				max = 29;
			}
		}

		int i = dayView.getCurrentItem() <= max - 1 ? dayView.getCurrentItem()
				: max - 1;
		// A new adapter replaces the old one each time; df is the shared formatter field, reset
		// here to day-of-month.
		dayView.setAdapter(new NumericPickerAdapter(1, max, "%02d"));
		df = new SimpleDateFormat("dd", Locale.getDefault());

		// isDayChanged is set by the day wheel listener. Until the user moves the day wheel, the
		// selection is reset to the day of month taken from date, clamped to the new length.
		if (isDayChanged) {
			// Item i is the day i + 1, so this sets index i; for example, i = 29 gives "30" and
			// index 29.
			dayView.setCurrentItem(Integer.parseInt(dayView.getAdapter()
					.getItem(i)) - 1);
		} else {
			// Example: stored day 31 in a non-leap February gives min(31, 28) - 1 = 27, which is
			// the 28th.
			dayView.setCurrentItem(Math.min(Integer.parseInt(df.format(date)), max) - 1);
		}
	}

	/**
	 * 设置选中监听
	 */
	public void setOnPickerSelectListener(
			OnPickerSelectListener onPickerSelectListener) {
		// A null argument is ignored, and the previous listener stays.
		if (onPickerSelectListener != null) {
			this.onPickerSelectListener = onPickerSelectListener;
		}
	}

	/**
	 * 设置标记
	 */
	public void setTag(int tag) {
		// An int overload kept in this class's own field, separate from View.setTag(Object).
		this.tag = tag;
	}

	/**
	 * 设置日期
	 */
	public void setWheelDate(int year, int month, int date) {
		// Indices mirror init; for example, (2020, 2, 29) sets indices 71, 1 and 28.
		yearView.setCurrentItem(year - 1949);
		monthView.setCurrentItem(month - 1);
		dayView.setCurrentItem(date - 1);
	}

	public void show() {
		// The window's attributes are read after show(): bottom gravity, full width, a popup
		// animation, then this view as content.
		dialog.show();
		mWindow = dialog.getWindow();
		lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT; // 设置宽度
		dialog.onWindowAttributesChanged(lp);
		mWindow.setWindowAnimations(R.style.PopupAnimation);
		dialog.setContentView(this);
	}

	/**
	 * 重写测量方法，按滚轮区的测量高度动态设置外层布局的高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After super.onMeasure the wheel row has a measured height; the outer layout gets that
		// height plus 10, and the same params object is reused on every pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		uidatepicker_wheelLinearLayout = (LinearLayout) findViewById(R.id.uidatepicker_wheelLinearLayout);
		uidatepicker_wheelRelativeLayout=(RelativeLayout)findViewById(R.id.uidatepicker_wheelRelativeLayout);
		if(layoutParams==null){
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, uidatepicker_wheelLinearLayout.getMeasuredHeight()+10);
		}
		layoutParams.height = uidatepicker_wheelLinearLayout.getMeasuredHeight()+10;
		uidatepicker_wheelRelativeLayout.setLayoutParams(layoutParams);
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取选定日期
	 */
	public String getSelectDate() {
		// Month and day items come from "%02d" adapters, giving text such as "2024-03-05".
		return yearView.getAdapter().getItem(yearView.getCurrentItem()) + "-"
				+ monthView.getAdapter().getItem(monthView.getCurrentItem())
				+ "-"
				+ dayView.getAdapter().getItem(dayView.getCurrentItem());
	}

	/**
	 * 获取年
	 */
	public String getYear() {
		return yearView.getAdapter().getItem(yearView.getCurrentItem());
	}

	/**
	 * 获取月
	 */
	public String getMonth() {
		return monthView.getAdapter().getItem(monthView.getCurrentItem());
	}

	/**
	 * 获取日
	 */
	public String getDay() {
		return dayView.getAdapter().getItem(dayView.getCurrentItem());
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 获取标题
	 */
	public TextView getTitle() {
		return titleView;
	}

	/**
	 * 闰年
	 */
	private boolean isLeapYear(int nYear) {
		// Examples: 1900 is not leap (divisible by 100, not by 400), 2000 is leap, and 1500 is
		// leap under the older rule.
		if (nYear >= gregorianCutoverYear) {
			return ((nYear % 4 == 0) && ((nYear % 100 != 0) || (nYear % 400 == 0)));
		}
		return (nYear % 4 == 0);
	}

	@Override
	public void onScrollingStarted(WheelView view) {
	}

	@Override
	public void onScrollingFinished(WheelView view) {
		// The left end also updates titleView. Selecting the right end updates only its own text.
		// The ends take the year/MM/dd form that onTouch parses.
		if (leftTitleButtonIsSelect) {
			titleView.setText(getSelectDate());
			leftTitleButton.setText(getSelectDate().replace("-", "/"));
		} else {
			rightTitleButton.setText(getSelectDate().replace("-", "/"));
		}
	}

	String preLeftTime, preRightTime;

	public void setTimeTitleView(boolean isShow) {
		// False does nothing; true shows a dash as the title, fills both ends with the current
		// selection in slash form, selects the left end and installs the touch handlers.
		if (isShow) {
			titleView.setText("—");
			leftTitleButtonIsSelect = true;
			leftTitleButton.setOnTouchListener(this);
			rightTitleButton.setOnTouchListener(this);
			preLeftTime = getSelectDate();
			leftTitleButton.setText(getSelectDate().replace("-", "/"));
			preRightTime = getSelectDate();
			rightTitleButton.setText(getSelectDate().replace("-", "/"));
			leftTitleButton.setTextSize(8);
			rightTitleButton.setTextSize(8);

		}
	}

	/**
	 * Moves the wheels to the left date and writes both ends as zero-padded yyyy/MM/dd, for
	 * example (2024, 3, 5) becomes 2024/03/05; which end is selected is not changed.
	 */
	public void setLeftRightTime(int leftYear, int leftMonth, int leftDay,
								 int rightYear, int rightMonth, int rightDay) {
		setWheelDate(leftYear, leftMonth, leftDay);
		leftTitleButton
				.setText((new StringBuilder())
						.append(leftYear)
						.append("/")
						.append(leftMonth < 10 ? ("0" + leftMonth) : leftMonth).append("/")
						.append(leftDay < 10 ? ("0" + leftDay) : leftDay)
						.toString());
		rightTitleButton
				.setText((new StringBuilder())
						.append(rightYear)
						.append("/")
						.append(rightMonth < 10 ? ("0" + rightMonth)
								: rightMonth).append("/")
						.append(rightDay < 10 ? ("0" + rightDay) : rightDay)
						.toString());
	}

	public String getTitleTime() {
		if (leftTitleButton == null || rightTitleButton == null)
			return null;

		// Example: "2024/03/05-2024/04/01".
		return leftTitleButton.getText() + "-"
				+ rightTitleButton.getText();
	}

	public String getLeftTime() {
		if (leftTitleButton == null)
			return null;
		return (String) leftTitleButton.getText();
	}

	public String getRightTime() {
		if (rightTitleButton == null)
			return null;
		return (String) rightTitleButton.getText();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP acts; every other action still returns true, so the label keeps receiving
		// the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String dateText = null;
			TextView timeTextView = (TextView) v;
			if (timeTextView == leftTitleButton) {
				dateText = getLeftTime();
				leftTitleButtonIsSelect = true;
			}
			if (timeTextView == rightTitleButton) {
				dateText = getRightTime();
				leftTitleButtonIsSelect = false;
			}
			// Text without "/" is not parsed, and the touch returns false.
			if (dateText == null || !dateText.contains("/")) {
				return false;
			}
			// The parts are year, month and day, which setWheelDate turns into wheel indices.
			String[] dateTake = dateText.split("/");
			setWheelDate(Integer.parseInt(dateTake[0]),
					Integer.parseInt(dateTake[1]),
					Integer.parseInt(dateTake[2]));
		}
		return true;
	}

	public void setLeftButton(String text, int i, OnClickListener onClickListener) {
		setButton(leftButton, text, i, onClickListener);
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setRightButton(String text, int i, OnClickListener onClickListener) {
		setButton(rightButton, text, i, onClickListener);
	}

	private void setButton(Button bt, String text, int i, OnClickListener onClickListener) {
		// Replaces the button's text and click listener and centres the text.
		bt.setText(text);
		bt.setGravity(Gravity.CENTER);
		bt.setOnClickListener(onClickListener);
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
