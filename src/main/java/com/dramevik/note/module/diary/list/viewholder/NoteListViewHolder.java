/*
 * Binds one note row. It shows the note's content, as returned by WriteDiaryPicHelper.pickContent
 * and trimmed, plus a relative or calendar date derived from the note's time.
 */
package com.dramevik.note.module.diary.list.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.note.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteListViewHolder extends RecyclerView.ViewHolder {

    private TextView             text;
    private TextView             date;
    /**
     * Shared by all holders; used for notes older than twelve hours, formatted as year, month and
     * day with Chinese unit characters.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    public NoteListViewHolder(@NonNull View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
        date = itemView.findViewById(R.id.date);
    }

    /**
     * Thresholds run from finest to coarsest: under a minute gives "just now", under an hour whole
     * minutes (150,000 ms gives 2), under twelve hours whole hours, and anything older the
     * formatted date. A time in the future gives a negative difference and so also reads as "just
     * now".
     */
    private String getDateStr(long time) {
        if (System.currentTimeMillis() - time < 60 * 1000) return "刚刚";
        if (System.currentTimeMillis() - time < 60 * 60 * 1000) {
            int t = (int) ((System.currentTimeMillis() - time) / 1000 / 60);
            return t + "分钟前";
        }
        if (System.currentTimeMillis() - time < 12 * 60 * 60 * 1000) {
            int t = (int) ((System.currentTimeMillis() - time) / 1000 / 60 / 60);
            return t + "小时前";
        }
        return sdf.format(new Date(time));
    }

    public void bindData(DiaryModel diary) {
        text.setText(WriteDiaryPicHelper.pickContent(diary.content).trim());
        date.setText(getDateStr(diary.time));
    }
}
