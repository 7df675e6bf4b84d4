/*
 * Builds search-result rows for diary entries: each row shows the entry's date, its text with
 * every match of the search key colored red, up to three pictures and an optional category label.
 * Callers pass the key and the matching list through setData and then notify the adapter. getView
 * reads both on every bind, so the key must be set before any row is drawn. Row views are
 * recycled, so each bind resets every visibility, image and height it may have changed for an
 * earlier entry.
 */
package com.dramevik.diary.activity.search;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.diary.adapter.DiaryAdapter;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.DataParser;
import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.diary.utils.FontTool;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.topic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchDiaryAdapter extends BaseAdapter {

    /**
     * Null until setData is first called, and getCount reports zero rows while it is null.
     */
    private List<DiaryModel> diaryList;
    /**
     * getView highlights this substring, so it must be non-null and non-empty whenever rows are
     * bound.
     */
    private String key;

    private Calendar calendar = Calendar.getInstance();
    /**
     * Formats dates as a four-digit year, a two-digit month and a two-digit day joined by dots.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up on the next bind.
     */
    public void setData(String key, List<DiaryModel> tempList) {
        this.key = key;
        this.diaryList = tempList;
    }

    @Override
    public int getCount() {
        return diaryList == null ? 0 : diaryList.size();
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

        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_adapter,null);
        }

        DiaryModel data = diaryList.get(position);

        TextView tv = convertView.findViewById(R.id.diary_content);

        TextView time = (TextView) convertView.findViewById(R.id.time);
        calendar.setTimeInMillis(data.time);

        StringBuffer sb = new StringBuffer();

        sb.append(sdf.format(new Date(data.time)));

        time.setText(sb.toString());

        // Highlighting runs on the text left after pickContent and trim, so span offsets refer to
        // this string and not to the raw content.
        String s = WriteDiaryPicHelper.pickContent(data.content).trim();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
        int i = 0;
        // Highlight every occurrence of the search key
        while (s.indexOf(key, i) != -1) {
            int first = s.indexOf(key, i);
            stringBuilder.setSpan(new ForegroundColorSpan(0xFFDC1E1E), first, first
                    + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming after each match keeps matches from overlapping. For s "abab" and key "ab",
            // spans cover 0–2 and 2–4, and the next search from 4 finds nothing. For "aaa" and key
            // "aa", only 0–2 is colored.
            i = first + key.length();
        }
        tv.setText(stringBuilder);

        // Font 0 means the system default, and other values are 1-based, so font 3 selects
        // FontTool index 2.
        if (data.font == 0) {
            tv.setTypeface(Typeface.DEFAULT);
        } else {
            tv.setTypeface(FontTool.getFontFaceByIndex(data.font - 1));
        }

        List<String> picList = DataParser.pickPicList(data.content);

        ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
        ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
        ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);

        // All three slots are made visible and emptied first because a recycled row may still hold
        // another entry's pictures or hidden slots.
        img1.setVisibility(View.VISIBLE);
        img2.setVisibility(View.VISIBLE);
        img3.setVisibility(View.VISIBLE);

        img1.setImageDrawable(null);
        img2.setImageDrawable(null);
        img3.setImageDrawable(null);

        LinearLayout imgLayout = convertView.findViewById(R.id.imgLayout);

        // The strip height goes back to 90dp on each bind because a single-picture row raises it
        // to 120dp, and that height would otherwise stay on the recycled view.
        imgLayout.getLayoutParams().height = DisplayUtil.dip2px(90);

        // With no pictures the strip is hidden. One picture fills only the first slot at 120dp,
        // two fill the first two slots at 90dp, and three or more show just the first three.
        if (picList.size() == 0) {
            imgLayout.setVisibility(View.GONE);
        } else if (picList.size() < 3) {
            imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picList.get(0), img1, DiaryAdapter.getDio());
            img2.setVisibility(View.GONE);
            if (picList.size() == 2) {
                ImageLoader.getInstance().displayImage(picList.get(1), img2, DiaryAdapter.getDio());
                img2.setVisibility(View.VISIBLE);
            } else {
                imgLayout.getLayoutParams().height = DisplayUtil.dip2px(120);
            }
            img3.setVisibility(View.GONE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picList.get(0), img1, DiaryAdapter.getDio());
            ImageLoader.getInstance().displayImage(picList.get(1), img2, DiaryAdapter.getDio());
            ImageLoader.getInstance().displayImage(picList.get(2), img3, DiaryAdapter.getDio());
        }

        // An entry with no category hides the label container, so a recycled row doesn't keep an
        // earlier entry's category.
        if (data.category == null){
            convertView.findViewById(R.id.category_layout).setVisibility(View.GONE);
        }else {
            convertView.findViewById(R.id.category_layout).setVisibility(View.VISIBLE);
            TextView category = (TextView) convertView.findViewById(R.id.category);
            category.setText(data.category.name);
        }

        return convertView;
    }
}
