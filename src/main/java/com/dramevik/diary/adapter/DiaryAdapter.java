/*
 * Backs a diary list view with DiaryModel rows loaded through ORMLite: entries not marked deleted,
 * limited to the current category when one is selected, newest first. init and refresh reload from
 * the start, fetching at least ten rows or as many as are already shown, and nextPage appends the
 * next ten using the current list size as the offset. getView renders each row with up to three
 * thumbnails and with a month header wherever an entry's month differs from the row above. The
 * shared calendar field is scratch state reused by several methods, each of which sets its time
 * before reading it.
 */
package com.dramevik.diary.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.DataParser;
import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.diary.utils.FontTool;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.DownLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiaryAdapter extends BaseAdapter implements OnDownloadListener {

	private List<DiaryModel> diaryList;
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	public DiaryAdapter() {
		init();
	}

	public void init() {
		try {
			List<DiaryModel> datas = null;
			QueryBuilder<DiaryModel, String> builder = CommDao.queryWhere(DiaryModel.class);
			DiaryCategoryModel account = DiaryCategoryManagerCenter.getCurrentAccount();
			Where<DiaryModel, String> where = builder.where();
			where.eq("delete", 0);
			if(account != null)
				where.and().eq("category", account);
			// The reload size keeps the number of rows already shown and never goes below ten, so
			// a refresh after paging does not shrink the list. For example, 25 loaded rows reload
			// as 25, while 4 reload as 10.
			int size = 0;
			if(diaryList != null)size = diaryList.size();
			if(size < 10)size = 10;
			builder = builder.orderBy("time", false).limit(size);
			datas = builder.query();


			diaryList = datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		if(diaryList == null)return 0;
		return diaryList.size();
	}

	@Override
	public DiaryModel getItem(int position) {
		return diaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_adapter, null);
		}
		final DiaryModel model = diaryList.get(position);

		TextView textContent = (TextView) view.findViewById(R.id.diary_content);
		TextView textTime = (TextView) view.findViewById(R.id.time);
		TextView textUpdate = (TextView) view.findViewById(R.id.update);

		calendar.setTimeInMillis(model.time);
		textTime.setText(new StringBuffer().append(sdf.format(new Date(model.time))).toString());
		textContent.setText(WriteDiaryPicHelper.pickContent(model.content).trim());

		// A font value of 0 means the default typeface; any other value is a 1-based index into
		// FontTool's fonts.
		if (model.font == 0) {
			textContent.setTypeface(Typeface.DEFAULT);
		} else {
			textContent.setTypeface(FontTool.getFontFaceByIndex(model.font - 1));
		}

		if (model.hasUpLoaded) {
			textUpdate.setVisibility(View.GONE);
		} else {
			textUpdate.setVisibility(View.VISIBLE);
		}

		List<String> picList = DataParser.pickPicList(model.content);
		ImageView img1 = (ImageView) view.findViewById(R.id.img1);
		ImageView img2 = (ImageView) view.findViewById(R.id.img2);
		ImageView img3 = (ImageView) view.findViewById(R.id.img3);
		// Recycled rows keep the previous entry's visibility, drawables and strip height, so each
		// is reset here before the current entry is applied.
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img1.setImageDrawable(null);
		img2.setImageDrawable(null);
		img3.setImageDrawable(null);

		LinearLayout recommendImgLayout = (LinearLayout) view.findViewById(R.id.imgLayout);
		recommendImgLayout.getLayoutParams().height = DisplayUtil.dip2px(90);
		// With no pictures the strip is hidden. One picture shows only img1 and grows the strip
		// from 90dp to 120dp. Two pictures show img1 and img2, and three or more show the first
		// three.
		if (picList.size() == 0) {
			recommendImgLayout.setVisibility(View.GONE);
		} else {
			if (picList.size() < 3) {
				recommendImgLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(picList.get(0), img1, getDio());
				img2.setVisibility(View.GONE);
				if (picList.size() == 2) {
					ImageLoader.getInstance().displayImage(picList.get(1), img2, getDio());
					img2.setVisibility(View.VISIBLE);
				} else {
					recommendImgLayout.getLayoutParams().height = DisplayUtil.dip2px(120);
				}
				img3.setVisibility(View.GONE);
			} else {
				recommendImgLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(picList.get(0), img1, getDio());
				ImageLoader.getInstance().displayImage(picList.get(1), img2, getDio());
				ImageLoader.getInstance().displayImage(picList.get(2), img3, getDio());
			}
		}
		view.findViewById(R.id.month_layout).setVisibility(View.GONE);
		String month = getMonthLabel(position);
		if (!TextUtils.isEmpty(month)) {
			view.findViewById(R.id.month_layout).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.month_text)).setText(month);
		}
		if (model.category == null) {
			view.findViewById(R.id.category_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.category)).setText(model.category.name);
		}
		return view;
	}

	/**
	 * Months are compared as year*12+month, so a change of year also counts: month 11 of one year
	 * and month 0 of the next differ by 1 and get a header, while two entries in the same month
	 * give null. Position 0 always gets a header.
	 */
	private String getMonthLabel(int position) {
		if (position > 0) {
			DiaryModel model1 = getItem(position);
			DiaryModel model2 = getItem(position - 1);
			calendar.setTimeInMillis(model1.time);
			int month1 = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
			calendar.setTimeInMillis(model2.time);
			int month2 = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
			if (month1 - month2 != 0) {
				calendar.setTimeInMillis(model1.time);
				return formatMonth(calendar);
			} else {
				return null;
			}
		} else {
			DiaryModel model1 = getItem(position);
			calendar.setTimeInMillis(model1.time);
			return formatMonth(calendar);
		}
	}

	/**
	 * Both relative labels require the entry to fall in BaseApplication.currentYear. Otherwise the
	 * label is the year followed by the 1-based month.
	 */
	private String formatMonth(Calendar calendar) {
		if (calendar.get(Calendar.YEAR) == BaseApplication.currentYear && calendar.get(Calendar.MONTH) == BaseApplication.currentMonth) {
			return "本月";
		}
		if (calendar.get(Calendar.YEAR) == BaseApplication.currentYear && BaseApplication.currentMonth - calendar.get(Calendar.MONTH) == 1) {
			return "上个月";
		}
		return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
	}

	/**
	 * Builds new options on every call, caching thumbnails in memory and on disk as ARGB_8888
	 * bitmaps.
	 */
	public static DisplayImageOptions getDio() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public void onDownloadError(DownLoadUtils task, Exception ex) {

	}

	@Override
	public void onDownloadComplete(DownLoadUtils task, Object obj) {
		// notifyDataSetChanged is posted through BaseApplication to the UI thread instead of being
		// called on the callback's own thread.
		BaseApplication.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void refresh() {
		init();
	}

	public void nextPage() {
		try {
			List<DiaryModel> datas = null;
			QueryBuilder<DiaryModel, String> builder = CommDao.queryWhere(DiaryModel.class);
			Where<DiaryModel, String> where = builder.where();
			where.eq("delete", 0);
			DiaryCategoryModel account = DiaryCategoryManagerCenter.getCurrentAccount();
			if(account != null)
				where.and().eq("category", account);

			// Counts matching rows first and returns when all of them are already loaded.
			// diaryList must be non-null here, meaning init must have succeeded.
			long all = builder.countOf();
			if(diaryList.size() >= all)return;
			// A fresh builder is made for the page query. It orders newest first and takes ten
			// rows after those already held.
			builder = CommDao.queryWhere(DiaryModel.class);
			account = DiaryCategoryManagerCenter.getCurrentAccount();
			where = builder.where();
			where.eq("delete", 0);
			if(account != null)
				where.and().eq("category", account);
			builder = builder.orderBy("time", false).limit(10).offset(diaryList.size());
			datas = builder.query();

			diaryList.addAll(datas);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int queryDiaryCount(DiaryModel model) {
		long count;
		try {
			calendar.setTimeInMillis(model.time);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// The month bounds are midnight of day 1 and midnight of day 1 of the next month;
			// Calendar rolls month 12 over into January of the next year. The count covers start
			// to end-1 ms and applies no delete or category filter.
			calendar.set(year, month, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long start = calendar.getTimeInMillis();
			calendar.set(year, month + 1, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long end = calendar.getTimeInMillis();
			count = CommDao.queryWhere(DiaryModel.class).where().between("time", start, end - 1).countOf();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return (int) count;
	}

	/**
	 * The list is sorted newest first, so item 0 is the latest entry. Returns that entry's
	 * calendar-day distance to now, or -1 when nothing is loaded.
	 */
	public int getIntervalDay() {
		int size = getCount();
		if (size > 0) {
			long t1 = getItem(0).time;
			long t2 = System.currentTimeMillis();
			return calcDayOffset(t1, t2);
		} else {
			return -1;
		}

	}

	/**
	 * Walks adjacent entries from index, newest first. A 0-day gap continues without counting, a
	 * 1-day gap adds one, and any other gap stops the walk. For example, entries on days 10, 10,
	 * 9, 7 with day 1 give gaps 0, 1 (day becomes 2) and 2, returning 2. At the last item t2 stays
	 * 0, and the resulting huge gap ends the walk.
	 */
	public int getContinuousDays(int index, int day) {
		int num = day;
		int size = getCount();
		// Nothing left to compare: stop instead of recursing on the same index forever
		if (size <= index)
			return num;
		long t1 = 0;
		if (size > index) {
			t1 = getItem(index++).time;
		}
		long t2 = 0;
		size = getCount();
		if (size > index) {
			t2 = getItem(index).time;
		}
		int i = calcDayOffset(t2, t1);

		if (i != 1 && i != 0)
			return num;
		if (i == 1)
			num++;
		return getContinuousDays(index, num);
	}

	/**
	 * Counts calendar days from t1 to t2 in the default time zone, adding 365 or 366 for each
	 * whole year crossed. For example, t1 on day 365 of a non-leap year and t2 on day 1 of the
	 * next year give 365 + (1 - 365) = 1.
	 */
	public static int calcDayOffset(long t1, long t2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(t1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(t2);
		int day1 = c1.get(Calendar.DAY_OF_YEAR);
		int day2 = c2.get(Calendar.DAY_OF_YEAR);
		int year1 = c1.get(Calendar.YEAR);
		int year2 = c2.get(Calendar.YEAR);
		if (year1 != year2) {
			int timeDistance = 0;
			for (int i = year1; i < year2; i++) {
				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
					timeDistance += 366;
				} else {
					timeDistance += 365;
				}
			}
			return timeDistance + (day2 - day1);
		} else {
			return day2 - day1;
		}
	}

	/**
	 * Removes the entry from the in-memory list only and does not call notifyDataSetChanged.
	 */
	public void remove(int index) {
		diaryList.remove(index);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to short Chinese
	 * weekday labels; any other value gives the weekend label.
	 */
	public static String getDayOfWeek(int i) {
		if (i == 1) {
			return "周日";
		} else if (i == 2) {
			return "周一";
		} else if (i == 3) {
			return "周二";
		} else if (i == 4) {
			return "周三";
		} else if (i == 5) {
			return "周四";
		} else if (i == 6) {
			return "周五";
		} else if (i == 7) {
			return "周六";
		}
		return "周末";
	}

}
