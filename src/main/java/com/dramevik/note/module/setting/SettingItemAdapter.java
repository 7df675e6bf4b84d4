/*
 * Supplies the rows of the settings list from two parallel arrays of icons and labels, which must
 * stay the same length and order. Logged-out users see only the first seven rows; the last two,
 * account deletion and log out, appear after login. Row 2, cloud backup, also shows a sync status
 * read from the database. Rows 2 and 6 show a divider.
 */
package com.dramevik.note.module.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.R;
import com.dramevik.note.module.user.NoteUserCenter;
import com.quavatra.base.db.CommDao;

import java.sql.SQLException;

public class SettingItemAdapter extends BaseAdapter {
    /**
     * Index i of resId pairs with index i of name.
     */
    private int[]  resId = {R.drawable.icon_setting_skin, R.drawable.icon_setting_password, R.drawable.icon_setting_cloud, R.drawable.icon_setting_haoping, R.drawable.icon_setting_advice, R.drawable.icon_setting_onlineservice, R.drawable.icon_setting_about, R.drawable.icon_setting_zhuxiao, R.drawable.icon_setting_exit};
    private String[] name  = {"主题色", "密码设置", "笔记云备份", "给好评", "意见反馈", "在线客服(工作日9：00-18：00)", "关于", "注销", "退出登录"};

    @Override
    public int getCount() {
        if (!NoteUserCenter.getInstance().isLogin()) {
            // Drops the last two entries, so 9 - 2 = 7 rows.
            return resId.length - 2;
        } else {
            return resId.length;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old visibility, so the branches below set each toggled view
        // explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_item, null);
        }
        if (position == resId.length) {
            convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.log_out).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.log_out).setVisibility(View.GONE);
            ImageView imgView = convertView.findViewById(R.id.img);
            TextView textView = convertView.findViewById(R.id.text);
            View divider = convertView.findViewById(R.id.divider);
            imgView.setImageResource(resId[position]);
            textView.setText(name[position]);
            if (position == 2) {
                TextView more = convertView.findViewById(R.id.text_more);
                more.setVisibility(View.VISIBLE);
                // When logged out, the status asks the user to log in to back up data.
                if (!NoteUserCenter.getInstance().isLogin()) {
                    more.setTextColor(0xff999999);
                    more.setText("登录备份数据");
                } else {
                    try {
                        // Counts notes whose hasUpLoaded flag is false, with no filter on the
                        // delete column. A count of 0 reads as synced in gray; a count of 3 reads
                        // as three notes not synced, in orange.
                        int note_count = CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).query().size();
                        if (note_count == 0) {
                            more.setTextColor(0xff999999);
                            more.setText("笔记已同步");
                        } else {
                            more.setTextColor(0xffffae5e);
                            more.setText(note_count + "篇笔记未同步");
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        more.setVisibility(View.GONE);
                    }
                }
            } else {
                convertView.findViewById(R.id.text_more).setVisibility(View.GONE);
            }
            // Dividers follow the cloud backup and about rows, splitting the list into groups.
            if (position == 2 || position == 6) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
