/*
 * Supplies the export preview list. It loads diaries not marked deleted, newest first, optionally
 * limited to one category, and renders each in the read-diary layout with the edit button and top
 * bar removed. The owning screen changes the filter through setModel, which re-runs the same query
 * and refreshes the list. Each row shows the parsed content, a year/month/day hour:minute stamp,
 * and the address when one is present.
 */
package com.dramevik.diary.activity.function.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.CommDao;

import java.util.Calendar;
import java.util.List;

public class ExportPreViewAdapter extends BaseAdapter {

    private List<DiaryModel> diaryList;
    private DiaryCategoryModel model;
    private Calendar calendar = Calendar.getInstance();

    /**
     * Loads at construction, so the list is already filled before the first getView.
     */
    public ExportPreViewAdapter() {
        init();
    }

    /**
     * Lists the undeleted diaries, filtered by category only when `model` is set. If the query
     * throws, diaryList keeps its previous value, so the first load failing leaves an empty list.
     */
    public void init() {
        try {
            QueryBuilder queryBuilder = CommDao.queryWhere(DiaryModel.class);
            Where where = queryBuilder.where().eq("delete", 0);
            if (model != null) {
                where.and().eq("category", model);
            }
            diaryList = queryBuilder.orderBy("time", false).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the preview by the chosen category (null: all) and reloads it.
     */
    public void setModel(DiaryCategoryModel model) {
        // The field must be set before init() so that the query includes the new filter.
        this.model = model;
        init();
        notifyDataSetChanged();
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
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View holder = convertView;
        // The edit button and top bar are hidden only when a row is inflated; recycled rows keep
        // that state.
        if (null == holder) {
            holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_read_diary, null);
            holder.findViewById(R.id.edit_diary).setVisibility(View.GONE);
            holder.findViewById(R.id.layoutTop).setVisibility(View.GONE);
        }
        DiaryModel item = getItem(position);
        TextView tvSaveContent = (TextView) holder.findViewById(R.id.tvSaveContent);
        RelativeLayout locationLayout = (RelativeLayout) holder.findViewById(R.id.location_layout);
        TextView address = (TextView) holder.findViewById(R.id.address);

        WriteDiaryPicHelper.parseText(tvSaveContent, item.content, true, null);
        // Uses the application-wide BaseApplication.calendar, with the zero-based month shifted by
        // one and every field zero-padded to two digits; for example, month index 2, day 5 at 9:07
        // renders as /03/05 09:07.
        BaseApplication.calendar.setTimeInMillis(item.time);
        StringBuffer sb = new StringBuffer();
        sb.append(BaseApplication.calendar.get(Calendar.YEAR) + "/");
        sb.append(String.format("%02d", (BaseApplication.calendar.get(Calendar.MONTH) + 1)) + "/");
        sb.append(String.format("%02d", BaseApplication.calendar.get(Calendar.DAY_OF_MONTH)) + " ");
        sb.append(String.format("%02d", BaseApplication.calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", BaseApplication.calendar.get(Calendar.MINUTE)));
        ((TextView) holder.findViewById(R.id.tv_calendar)).setText(sb.toString());

        // The location block is hidden when the address is null or empty.
        if (TextUtils.isEmpty(item.address)) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            address.setText(item.address);
        }
        return holder;
    }
}
