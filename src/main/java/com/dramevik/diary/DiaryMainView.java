/*
 * Builds the diary tab: it inflates the bar layout, puts a new DiaryListView into the container
 * and labels the current category. One listener handles clicks on the category label, the category
 * row, the hidden block icon and the search icon. Picking a category updates
 * DiaryCategoryManagerCenter first, then the label, then the list. Building the view also stores
 * it in the static _instance and starts a sync pass: unsynced diaries trigger a background upload,
 * and uploaded diaries flagged as deleted are sent to the server for deletion. The other public
 * methods forward to the list view, or recolor the title and empty areas with the skin color.
 */
package com.dramevik.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dramevik.diary.activity.search.SearchNoteActivity;
import com.dramevik.diary.activity.ui.DiaryListView;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.category.NewCategoryHelper;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.network.DiaryServer;
import com.dramevik.topic.R;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DiaryMainView extends LinearLayout {
    /**
     * Holds the most recently built view; each constructor call overwrites it, before the sync
     * queries run.
     */
    public static DiaryMainView _instance;
    private ImageView block;
    private DiaryListView diaryView;
    private FrameLayout layoutContainer;
    private ImageView search;
    private TextView categroy_right;
    /**
     * A single instance serves all four clickable views, so onNoDoubleClick tells them apart by
     * view identity or by the category_layout id.
     */
    private MyClickListener listener = new MyClickListener();

    private class MyClickListener extends NoDoubleViewClickListener {
        MyClickListener() {
        }

        @Override
        public void onNoDoubleClick(View v) {
            // The label and the whole category row open the same chooser. The dialog takes an
            // Activity, so the context cast fails with ClassCastException if this view was built
            // from any other kind of Context.
            if (v == DiaryMainView.this.categroy_right || v.getId() == R.id.category_layout) {
                NewCategoryHelper.popChooseCategoryDialog((Activity) DiaryMainView.this.getContext(), new NewCategoryHelper.ICategoryChangeListener() {
                    @Override
                    public final void onCategoryChange(DiaryCategoryModel diaryCategoryModel) {
                        DiaryMainView.MyClickListener.this.onCategoryChosen(diaryCategoryModel);
                    }
                });
            } else if (v == DiaryMainView.this.block) {
            } else if (v == DiaryMainView.this.search) {
                Intent intent = new Intent(DiaryMainView.this.getContext(), SearchNoteActivity.class);
                DiaryMainView.this.getContext().startActivity(intent);
            }
        }

        /**
         * The manager must change before setCategoryLable runs, because that method reads the
         * current category back from the manager. A null category clears the selection, and the
         * label then falls back to the fixed all-notes text.
         */
        private void onCategoryChosen(DiaryCategoryModel category) {
            if (category == null) {
                DiaryCategoryManagerCenter.changeCategory(null);
            } else {
                DiaryCategoryManagerCenter.changeCategory(category);
            }
            DiaryMainView.this.setCategoryLable();
            DiaryMainView.this.diaryView.refreshList();
        }
    }

    public void refresh() {
        this.diaryView.refreshList();
    }

    public void resetSpaceHeight(int height) {
        this.diaryView.resetSpaceHeight(height);
    }

    public DiaryMainView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.app_bar_diary, this);
        BaseSwipeBackActivity.setColor((Activity) getContext(), this);
        // Order matters: initHolder finds the views and creates diaryView, initData adds diaryView
        // and reads categroy_right, and bindListener needs every field already set.
        initHolder();
        initData();
        bindListener();
        _instance = this;
        try {
            // Upload diaries not yet synced, then remove locally deleted ones from the server
            List diarys = CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).query();
            // A non-empty result only starts the upload; the list is not passed, so
            // uploadDiaryInBackGround chooses its own rows.
            if (diarys != null && diarys.size() > 0) {
                DiaryServer.uploadDiaryInBackGround();
            }
            // Only rows that reached the server and carry delete = 1 match here; deleted rows
            // never uploaded are left out of this call.
            List dels = CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", true).and().eq("delete", 1).query();
            if (dels != null && dels.size() > 0) {
                DiaryServer.deleteDiarys(dels, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // Local rows are purged only after the server call succeeds. On failure
                        // they stay and are sent again the next time this view is built. Only the
                        // rows of the list that was sent are removed.
                        if (e == null) {
                            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = CommDao.deleteBuilder(DiaryModel.class);
                            // The ids come from the list captured when the query ran, so a row
                            // flagged after that query is not in sent and waits for a later pass.
                            List<Integer> sent = new ArrayList<Integer>();
                            for (Object diary : dels) {
                                sent.add(((DiaryModel) diary)._id);
                            }
                            try {
                                deleteBuilder.where().eq("hasUpLoaded", true).and().eq("delete", 1).and().in("_id", sent);
                                deleteBuilder.delete();
                            } catch (SQLException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (SQLException e) {
            // If the first query throws, the deletion query is skipped as well, because both share
            // this one try block.
            e.printStackTrace();
        }
    }

    private void initHolder() {
        this.search = (ImageView) findViewById(R.id.search);
        this.block = (ImageView) findViewById(R.id.block);
        this.block.setVisibility(View.GONE);
        this.categroy_right = (TextView) findViewById(R.id.categroy_right);
        this.layoutContainer = (FrameLayout) findViewById(R.id.layoutContainer);
        // The list view is only created here; initData attaches it to layoutContainer.
        this.diaryView = new DiaryListView(getContext());
    }

    private void initData() {
        this.layoutContainer.addView(this.diaryView);
        setCategoryLable();
    }

    /**
     * The label shows the current category's name, or the fixed all-notes text when none is
     * chosen.
     */
    private void setCategoryLable() {
        if (DiaryCategoryManagerCenter.getCurrentAccount() == null) {
            this.categroy_right.setText("全部笔记");
        } else {
            this.categroy_right.setText(DiaryCategoryManagerCenter.getCurrentAccount().name);
        }
    }

    private void bindListener() {
        this.categroy_right.setOnClickListener(this.listener);
        findViewById(R.id.category_layout).setOnClickListener(this.listener);
        this.block.setOnClickListener(this.listener);
        this.search.setOnClickListener(this.listener);
    }

    /**
     * The skin color is read on each call, so calling this again after a skin change repaints the
     * title bar and the empty view.
     */
    public void changeSkin() {
        int color = BaseActivity.getCurrentSkinColor();
        findViewById(R.id.emptyView).setBackgroundColor(color);
        findViewById(R.id.layoutTitle).setBackgroundColor(color);
    }

    public void receiverUploadResult() {
        this.diaryView.receiverUploadResult();
    }

    public int getIntervalDay() {
        return this.diaryView.getIntervalDay();
    }

    public int getContinuousDays(int beforeNum, int totalDay) {
        return this.diaryView.getContinuousDays(beforeNum, totalDay);
    }
}
