/*
 * Shows a settings screen with two on/off switches, a one-sentence summary of the user's notes,
 * and a flow for bulk-clearing notes by category. Both switches store "on"/"off" through
 * RhythmUtil, and a missing value counts as on. The clear flow fills a dialog with one row per
 * group that still has notes. Tapping a row flips a tag on its select icon; the "一键清空" button then
 * hands the row container to deleteSelect. For each selected row, deleteSelect marks the cloud
 * copies as deleted in batches through deleteAll and then removes the local rows.
 */
package com.dramevik.note.module.setting.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.category.NewCategoryHelper;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.CommonData;
import com.dramevik.diary.utils.DisplayUtil;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for both switches and the clear-notes row itself; dialog rows use
 * imgOnClickListener instead.
 */
public class NoteSettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView switch_wanggexian, switch_statistics;
    private LinearLayout clear_file;
    private TextView summary;
    /**
     * Ten dp in pixels, used as the corner radius: the dialog title puts it in the first four
     * corner entries and the clear button in the last four.
     */
    private int cornerWidth = DisplayUtil.dip2px(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_setting);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        switch_wanggexian = (ImageView) findViewById(R.id.switch_wanggexian);
        switch_statistics = (ImageView) findViewById(R.id.switch_statistics);
        clear_file = (LinearLayout) findViewById(R.id.clear_file);
        summary = (TextView) findViewById(R.id.summary);
    }

    private void initData() {
        String state_wanggexian = RhythmUtil.getValue("state_wanggexian");
        // An empty value counts as "on", so the switch shows on until it has been turned off once.
        if (TextUtils.isEmpty(state_wanggexian) || state_wanggexian.equals("on")) {
            switch_wanggexian.setImageResource(R.drawable.switch_state_on);
        } else {
            switch_wanggexian.setImageResource(R.drawable.switch_state_off);
        }

        String state_statistics = RhythmUtil.getValue("state_statistics");
        if (TextUtils.isEmpty(state_statistics) || state_statistics.equals("on")) {
            switch_statistics.setImageResource(R.drawable.switch_state_on);
        } else {
            switch_statistics.setImageResource(R.drawable.switch_state_off);
        }

        clear_file.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, Color.parseColor("#E0E0E0")));

        // The count decides between the empty message and the full summary, and guarantees the
        // earliest-note query below returns at least one row.
        int count = (int) CommDao.queryCount(DiaryModel.class);
        if (count == 0) {
            summary.setText("你还没有记录任何笔记~");
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("你一共记录" + count + "篇笔记，");
            QueryBuilder where = CommDao.queryWhere(DiaryModel.class);
            try {
                // Ascending by time with limit 1 picks the earliest note.
                List<DiaryModel> list = where.orderBy("time", true).limit(1).query();
                DiaryModel diaryModel = list.get(0);
                String dayDes = getDayDes(diaryModel.time);
                // getDayDes returns "今天", "昨天" or a formatted date, and the relative words need
                // different sentence wording.
                if (dayDes.equals("昨天") || dayDes.equals("今天")) {
                    stringBuffer.append(dayDes + "记录了第一篇笔记,");
                } else {
                    stringBuffer.append("第一篇笔记记录于" + getDayDes(diaryModel.time) + ",");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A value of 0 from getIntervalDay leads to the streak from getContinuousDays(0, 1);
            // any other value is shown as the number of days without a note.
            int intervalDay = MainActivity.getIntervalDay();
            if (intervalDay == 0) {
                int continuousDays = MainActivity.getContinuousDays(0, 1);
                stringBuffer.append("已经连续记录" + continuousDays + "天。");
            } else {
                stringBuffer.append("已经有" + intervalDay + "天没有记录笔记。");
            }
            summary.setText(stringBuffer.toString());
        }
    }

    /**
     * Formats dates older than yesterday in getDayDes as year.month.day with dots.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Moves the shared BaseApplication.calendar to time and compares its year, month and day with
     * the stored current date. If they differ, it adds one day and compares again, so a time from
     * the previous day gives "昨天". Calendar.add carries over month and year ends, so the last day
     * of one month matches the first of the next. The shared calendar is left at the shifted time.
     */
    public String getDayDes(long time) {
        BaseApplication.calendar.setTimeInMillis(time);
        if (BaseApplication.calendar.get(Calendar.YEAR) == BaseApplication.currentYear
                && BaseApplication.calendar.get(Calendar.MONTH) == BaseApplication.currentMonth
                && BaseApplication.calendar.get(Calendar.DATE) == BaseApplication.currentDay) {
            return "今天";
        } else {
            BaseApplication.calendar.add(Calendar.DATE, 1);
            if (BaseApplication.calendar.get(Calendar.YEAR) == BaseApplication.currentYear
                    && BaseApplication.calendar.get(Calendar.MONTH) == BaseApplication.currentMonth
                    && BaseApplication.calendar.get(Calendar.DATE) == BaseApplication.currentDay) {
                return "昨天";
            }
        }
        return sdf.format(new Date(time));
    }

    private void bindListener() {
        switch_wanggexian.setOnClickListener(this);
        switch_statistics.setOnClickListener(this);
        clear_file.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == switch_wanggexian) {
            String state_wanggexian = RhythmUtil.getValue("state_wanggexian");
            // Uses the same default-on rule as initData. It saves the opposite value before
            // updating the icon, so the icon and the stored value stay in step.
            if (TextUtils.isEmpty(state_wanggexian) || state_wanggexian.equals("on")) {
                RhythmUtil.saveValue("state_wanggexian", "off");
                switch_wanggexian.setImageResource(R.drawable.switch_state_off);
            } else {
                RhythmUtil.saveValue("state_wanggexian", "on");
                switch_wanggexian.setImageResource(R.drawable.switch_state_on);
            }

        } else if (v == switch_statistics) {
            String state_statistics = RhythmUtil.getValue("state_statistics");
            if (TextUtils.isEmpty(state_statistics) || state_statistics.equals("on")) {
                RhythmUtil.saveValue("state_statistics", "off");
                switch_statistics.setImageResource(R.drawable.switch_state_off);
            } else {
                RhythmUtil.saveValue("state_statistics", "on");
                switch_statistics.setImageResource(R.drawable.switch_state_on);
            }

        } else if (v == clear_file) {
            // Stops before building the dialog when there are no notes at all.
            int count = (int) CommDao.queryCount(DiaryModel.class);
            if (count == 0) {
                ToastTool.showToast("没有发现笔记");
                return;
            }

            // Reuses the category-chooser layout: below, the add row and the divider are hidden
            // and the edit row is relabelled as the clear button.
            final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(true);
            final View view = LayoutInflater.from(this).inflate(R.layout.pop_choose_category_layout, null);
            dialog.setContentView(view);



            TextView category_title = (TextView) view.findViewById(R.id.category_title);
            category_title.setBackground(NewCategoryHelper.getRoundColorBg(Color.parseColor("#f1f1f1"), new float[]{cornerWidth, cornerWidth, cornerWidth, cornerWidth, 0, 0, 0, 0}));

            RelativeLayout edit_category = (RelativeLayout) view.findViewById(R.id.edit_category);
            ((TextView)edit_category.findViewById(R.id.text_edit_category)).setText("一键清空");
            edit_category.setBackground(NewCategoryHelper.getRoundColorBg(Color.parseColor("#f1f1f1"), new float[]{0, 0, 0, 0, cornerWidth, cornerWidth, cornerWidth, cornerWidth}));
            view.findViewById(R.id.add_category).setVisibility(View.GONE);

            view.findViewById(R.id.center_divider).setVisibility(View.GONE);

            // The container is looked up when the button is clicked, so deleteSelect sees the
            // current selection tags. Deletion runs on a worker thread, so the dialog closes right
            // away.
            edit_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
                    deleteSelect(container);
                    dialog.dismiss();
                }
            });


            // Makes the dialog span the screen width and fit its content in height;
            // onWindowAttributesChanged applies the changed attributes.
            final WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = CommonData.screenWidth;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(attributes);

            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);

            //未归类
            final View item = LayoutInflater.from(this).inflate(R.layout.pop_choose_category_item, null);
            ImageView img = (ImageView) item.findViewById(R.id.img);
            TextView name = (TextView) item.findViewById(R.id.name);
            TextView sum = (TextView) item.findViewById(R.id.sum);
            item.setBackgroundDrawable(SelectorHelp.newSeletor(Color.WHITE, Color.parseColor("#E0E0E0")));
            item.setOnClickListener(imgOnClickListener);
            img.setImageResource(R.drawable.icon_cateogry_file_all);
            name.setText("未分类笔记");
            try {
                // The row is added, and its total set, only when at least one note has a null
                // category.
                long count1 = CommDao.queryWhere(DiaryModel.class).where().isNull("category").countOf();
                if(count1!=0){
                    container.addView(item);
                    sum.setText(count1+"");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Each category row is tagged with its DiaryCategoryModel so deleteSelect can query by
            // it. The row is added only if that category holds notes.
            final List<DiaryCategoryModel> list = DiaryCategoryManagerCenter.getAllAccount();
            if (list != null && list.size() > 0) {
                for (int index = 0; index < list.size(); index++) {
                    final View item1 = LayoutInflater.from(this).inflate(R.layout.pop_choose_category_item, null);
                    item1.setTag(list.get(index));
                    DiaryCategoryModel categoryModel = list.get(index);


                    TextView name1 = (TextView) item1.findViewById(R.id.name);
                    TextView sum1 = (TextView) item1.findViewById(R.id.sum);
                    name1.setText(categoryModel.name);
                    // Fills the row's total through DiaryCategoryView rather than from the count
                    // computed below.
                    DiaryCategoryView.queryDiaryByCategory(categoryModel, sum1);
                    item1.setBackgroundDrawable(SelectorHelp.newSeletor(Color.WHITE, Color.parseColor("#E0E0E0")));
                    item1.setOnClickListener(imgOnClickListener);
                    try {
                        long count1 = CommDao.queryWhere(DiaryModel.class).where().eq("category", categoryModel).countOf();
                        if(count1!=0){
                            container.addView(item1);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // The threshold uses the number of all categories, including empty ones that were
                // not added, and caps the list height at 340 dp.
                if (list.size() > 7) {
                    ScrollView scroll = (ScrollView) view.findViewById(R.id.scroll);
                    ViewGroup.LayoutParams layoutParams = scroll.getLayoutParams();
                    layoutParams.height = DisplayUtil.dip2px(340);
                }
            }
            BaseApplication.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 0);
        }
    }

    /**
     * Runs on the thread pool and walks the dialog rows in order, handling only those whose select
     * icon is tagged "select". For each one it shows a progress message, loads that group's notes,
     * marks their cloud copies deleted, then deletes the local rows with the same condition. The
     * cloud step comes first, so a failing cloud save stops the loop and leaves that group's local
     * notes in place. Groups finished earlier stay deleted.
     */
    private void deleteSelect(final LinearLayout container) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int index = 0; index < container.getChildCount(); index++) {
                        View childAt = container.getChildAt(index);
                        ImageView seleced = ((ImageView) childAt.findViewById(R.id.select));
                        if (seleced.getTag() != null && seleced.getTag().equals("select")) {
                            List<DiaryModel> needDeleteModels = null;
                            // A null row tag means the uncategorized row; every other row carries
                            // its category model.
                            if (childAt.getTag() == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog("正在清空:未分类笔记");
                                    }
                                });
                                try {
                                    needDeleteModels = CommDao.queryWhere(DiaryModel.class).where().isNull("category").query();

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    // Rethrown after logging, so the outer catch reports it and
                                    // the remaining groups are skipped.
                                    throw e;
                                }
                                deleteAll(needDeleteModels);
                                // Deletes the local rows with the same null-category condition
                                // used to load them.
                                DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = CommDao.deleteBuilder(DiaryModel.class);
                                deleteBuilder.where().isNull("category");
                                deleteBuilder.delete();
                            } else {
                                final DiaryCategoryModel categoryModel = (DiaryCategoryModel) childAt.getTag();
                                //删除云端记录
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog("正在清空:" + categoryModel.name);
                                    }
                                });
                                try {
                                    needDeleteModels = CommDao.queryWhere(DiaryModel.class).where().eq("category", categoryModel).query();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                                deleteAll(needDeleteModels);
                                DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = CommDao.deleteBuilder(DiaryModel.class);
                                // Uses the same equality condition on the category column as the
                                // query above.
                                deleteBuilder.where().eq("category", categoryModel);
                                deleteBuilder.delete();
                            }
                        }
                    }
                    // Shown after the loop even when no row was selected.
                    ToastTool.showToast("已完成");
                } catch (AVException | SQLException e) {
                    e.printStackTrace();
                    // Reports the exception message for both cloud and database failures.
                    ToastTool.showToast("删除失败：" + e.getMessage());
                }

                // Placed after the try/catch, so the progress dialog is closed on success and on
                // failure alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Splits the list into chunks of at most ten and sends one saveAll call per chunk. For
     * example, 25 notes split into 10 and 15, and the 15 split into 10 and 5, giving saves of 10,
     * 10 and 5. An empty list still reaches saveAll with no objects.
     */
    private void deleteAll(List<DiaryModel> needDeleteModels) throws AVException {
        if (needDeleteModels.size() > 10) {
            List<DiaryModel> needDeleteList = needDeleteModels.subList(0, 10);
            List<DiaryModel> modelList = needDeleteModels.subList(10, needDeleteModels.size());
            deleteAll(needDeleteList);
            deleteAll(modelList);
        } else {
            List<AVObject> needDeletes = new ArrayList<>();
            for (int index = 0; index < needDeleteModels.size(); index++) {
                // Notes with an empty objectId are skipped, since there is no cloud record to
                // address.
                if (!TextUtils.isEmpty(needDeleteModels.get(index).objectId)) {
                    // Builds an object of class "DiaryModel" that has only the id and a delete
                    // field set to 1. Saving it flags the existing cloud record rather than
                    // removing it.
                    AVObject avObject = new AVObject("DiaryModel");
                    avObject.setObjectId(needDeleteModels.get(index).objectId);
                    avObject.put("delete", 1);
                    needDeletes.add(avObject);
                }
            }
            AVObject.saveAll(needDeletes);

        }
    }

    /**
     * Stores the selection on the row's select icon tag, which deleteSelect reads later. A row
     * starts with no tag, so its first tap selects it, and each later tap flips between "select"
     * and "unselect".
     */
    private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView seleced = ((ImageView) v.findViewById(R.id.select));
            if (seleced.getTag() != null && seleced.getTag().equals("select")) {
                seleced.setImageResource(R.drawable.account_unselect);
                seleced.setTag("unselect");
            } else {
                seleced.setImageResource(R.drawable.account_select);
                seleced.setTag("select");
            }
        }
    };

}
