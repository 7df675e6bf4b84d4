/*
 * Binds diary rows to the diary_adapter layout, showing the day, month and weekday, the time with
 * the weather, the text in its chosen font, up to three pictures, the address, the category and an
 * upload marker. Alongside rendering, it does date arithmetic over the same list: a count of
 * diaries in a month, the number of days since the first item, and a run of consecutive days
 * counted from an index. setData supplies the list. The interval and run helpers give meaningful
 * results only when the list is ordered newest first. One Calendar field is shared by getView and
 * queryDiaryCount, and each sets it fully before reading. Download completions trigger a redraw on
 * the UI thread.
 */
package com.dramevik.diary.activity.function.adapter;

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

import java.util.Calendar;
import java.util.List;

public class DeletedDiaryAdapter extends BaseAdapter implements OnDownloadListener {

    /**
     * Null until setData is called; getCount treats null as empty, while getItem and getView
     * assume the list is set.
     */
    private List<DiaryModel> diaryList;

    public void setData(List<DiaryModel> recordList) {
        diaryList = recordList;
    }

    @Override
    public int getCount() {
        if (diaryList == null) {
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every view below has its content and visibility set on each bind,
        // not only when the row is inflated.
        View holder = convertView;

        if (convertView == null) {
            holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_adapter, null);
        }

        DiaryModel model = diaryList.get(position);
        TextView day = (TextView) holder.findViewById(R.id.day);
        TextView month = (TextView) holder.findViewById(R.id.month);
        TextView diary_content = (TextView) holder.findViewById(R.id.diary_content);
        TextView address = (TextView) holder.findViewById(R.id.address);
        TextView tvTime = (TextView) holder.findViewById(R.id.time);
        TextView tvUploadStatus = (TextView) holder.findViewById(R.id.update);
        calendar.setTimeInMillis(model.time);
        day.setText(calendar.get(Calendar.DATE) + "");

        StringBuffer time = new StringBuffer();
        time.append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", calendar.get(Calendar.MINUTE)));
        if (!TextUtils.isEmpty(model.weather)) {
            time.append("   " + model.weather);
        }

        tvTime.setText(time.toString());

        // Calendar.MONTH is zero-based, hence the +1 before the month label.
        month.setText((calendar.get(Calendar.MONTH) + 1) + "月/" + getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        diary_content.setText(WriteDiaryPicHelper.pickContent(model.content).trim());
        // A font value of 0 means the default typeface; any other value n selects FontTool's face
        // at index n-1.
        if (model.font == 0) {
            diary_content.setTypeface(Typeface.DEFAULT);
        } else {
            diary_content.setTypeface(FontTool.getFontFaceByIndex(model.font - 1));
        }

        if (model.hasUpLoaded) {
            tvUploadStatus.setVisibility(View.GONE);
        } else {
            tvUploadStatus.setVisibility(View.VISIBLE);
        }

        List<String> picList = DataParser.pickPicList(model.content);
        ImageView img1 = (ImageView) holder.findViewById(R.id.img1);
        ImageView img2 = (ImageView) holder.findViewById(R.id.img2);
        ImageView img3 = (ImageView) holder.findViewById(R.id.img3);
        img1.setVisibility(View.VISIBLE);
        img2.setVisibility(View.VISIBLE);
        img3.setVisibility(View.VISIBLE);
        img1.setImageDrawable(null);
        img2.setImageDrawable(null);
        img3.setImageDrawable(null);
        LinearLayout imgLayout = (LinearLayout) holder.findViewById(R.id.imgLayout);

        ViewGroup.LayoutParams layoutParams = imgLayout.getLayoutParams();
        // Height is reset to 90dp on every bind, so a row recycled from a one-picture entry does
        // not keep its 120dp height.
        layoutParams.height = DisplayUtil.dip2px(90.0F);

        // With 0 pictures the strip is hidden. With 1, only img1 shows, at 120dp. With 2, img1 and
        // img2 show at 90dp. With 3 or more, the first three show at 90dp and the rest are
        // ignored.
        if (picList.size() == 0) {
            imgLayout.setVisibility(View.GONE);
        } else if (picList.size() < 3) {
            imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picList.get(0), img1, getDio());
            img2.setVisibility(View.GONE);
            if (picList.size() == 2) {
                ImageLoader.getInstance().displayImage(picList.get(1), img2, getDio());
                img2.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = DisplayUtil.dip2px(120.0F);
            }
            img3.setVisibility(View.GONE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picList.get(0), img1, getDio());
            ImageLoader.getInstance().displayImage(picList.get(1), img2, getDio());
            ImageLoader.getInstance().displayImage(picList.get(2), img3, getDio());
        }

        if (TextUtils.isEmpty(model.address)) {
            address.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
            address.setText(model.address);
        }

        // The month header inside the row is hidden for every row here.
        holder.findViewById(R.id.month_layout).setVisibility(View.GONE);
        if (model.category == null) {
            holder.findViewById(R.id.category_layout).setVisibility(View.GONE);
        } else {
            holder.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
            TextView category = (TextView) holder.findViewById(R.id.category);
            category.setText(model.category.name);
        }
        return holder;
    }

    // 图片配置
    public static DisplayImageOptions getDio() {
        return new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    private Calendar calendar = Calendar.getInstance();

    /**
     * Counts every diary row whose time falls in the calendar month of nowDeleteModel.time. It
     * queries from the month's first millisecond up to one millisecond before the next month
     * starts. For a December entry, month + 1 is 12, which the lenient Calendar rolls over to
     * January of the next year. Returns 0 if the query throws; the long count is cast to int.
     */
    public int queryDiaryCount(DiaryModel nowDeleteModel) {
        long count = 0;
        try {
            calendar.setTimeInMillis(nowDeleteModel.time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.get(Calendar.DAY_OF_MONTH);

            calendar.set(year, month, 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTime = calendar.getTimeInMillis();

            calendar.set(year, month + 1, 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long endTime = calendar.getTimeInMillis();

            count = CommDao.queryWhere(DiaryModel.class).where().between("time", startTime, endTime - 1).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) count;
    }

    /**
     * Calendar-day distance from item 0 to now; with the list newest first, this is the number of
     * days since the latest entry. Returns -1 for an empty list.
     */
    public int getIntervalDay() {
        if (getCount() > 0) {
            return calcDayOffset(getItem(0).time, System.currentTimeMillis());
        }
        return -1;
    }

    /**
     * Recursively counts consecutive calendar days, starting at index i with the running total
     * days. Each call compares item i with item i+1: a 1-day gap adds one, a same-day pair adds
     * nothing, and any other gap stops the count. For example, with items on day-of-year 10, 9, 9,
     * 7 and days 0, the steps give 1, then 0, then 2 (which ends it), so the result is 1. At the
     * last item time2 stays 0, whose offset from a real entry is neither 0 nor 1, so the recursion
     * ends there.
     */
    public int getContinuousDays(int i, int days) {
        // no more items to compare
        if (getCount() <= i) {
            return days;
        }
        long time1 = 0;
        if (getCount() > i) {
            time1 = getItem(i).time;
            i++;
        }
        long time2 = 0;
        if (getCount() > i) {
            time2 = getItem(i).time;
        }
        int c = calcDayOffset(time2, time1);
        if (c == 1 || c == 0) {
            return getContinuousDays(i, c == 1 ? days + 1 : days);
        }
        return days;
    }

    /**
     * 计算两个日期之间相差的天数
     */
    public static int calcDayOffset(long t1, long t2) {
        // Counts calendar days in the default time zone, not 24-hour spans: 23:59 on one day and
        // 00:01 on the next differ by 1.
        int day1 = 0;
        int day2 = 0;
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(t1);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t2);
        day1 = calendar.get(Calendar.DAY_OF_YEAR);
        day2 = c.get(Calendar.DAY_OF_YEAR);

        int year1 = calendar.get(Calendar.YEAR);
        int year2 = c.get(Calendar.YEAR);

        // Across years, the whole years from year1 up to year2 are added (366 for a leap year),
        // then the day-of-year difference adjusts for each date's position in its year. For
        // example, t1 on day 365 of a non-leap year and t2 on day 1 of the next year give 365 + (1
        // - 365) = 1.
        if (year1 != year2) // 不同年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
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

    @Override
    public void onDownloadError(DownLoadUtils downLoadUtils, final Exception e) {

    }

    /**
     * The refresh is posted through BaseApplication.runOnUiThread because notifyDataSetChanged
     * redraws list views, which must happen on the UI thread.
     */
    @Override
    public void onDownloadComplete(DownLoadUtils downLoadUtils, Object result) {
        BaseApplication.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to short labels; any
     * value outside 1 to 7 gets the fallback label.
     */
    public static String getDayOfWeek(int day) {
        if (day == 1) {
            return "周日";
        } else if (day == 2) {
            return "周一";
        } else if (day == 3) {
            return "周二";
        } else if (day == 4) {
            return "周三";
        } else if (day == 5) {
            return "周四";
        } else if (day == 6) {
            return "周五";
        } else if (day == 7) {
            return "周六";
        }
        return "周末";
    }
}
