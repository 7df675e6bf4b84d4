/*
 * Hosts the main diary list inside a pull-to-refresh container and connects it to DiaryAdapter,
 * which supplies the entries, the paging and the day counts. Scrolling to the end asks the adapter
 * for the next page. A pull starts a background upload, and receiverUploadResult later reloads the
 * list, reports the sync outcome and stops the spinner. An empty-state background appears when the
 * adapter holds nothing and opens the editor when tapped. A blank footer view below the entries
 * serves as adjustable spacing, and because it sits at index getCount(), the click handlers ignore
 * that position. The view's context must be an Activity, since activities are started from it.
 */
package com.dramevik.diary.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dramevik.diary.activity.ReadDiaryActivity;
import com.dramevik.diary.activity.WriteDiaryActivity;
import com.dramevik.diary.adapter.DiaryAdapter;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.network.DiaryServer;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.ToastTool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class DiaryListView extends RelativeLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private View footerView;
    private View emptyBg;
    private DiaryAdapter diaryAdapter;
    /**
     * True only while requestNextPage is inside nextPage, so a nested scroll callback fired during
     * that call returns at once.
     */
    private boolean isRequestingNextPage = false;

    public DiaryListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.module_diary, this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        emptyBg = findViewById(R.id.empty_bg);
        listView.setOnItemLongClickListener(this);
        emptyBg.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WriteDiaryActivity.class);
            ((Activity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_CATEGORY);
        });
        gotoDiary();
    }

    public void gotoDiary() {
        if (diaryAdapter == null) {
            diaryAdapter = new DiaryAdapter();
        }

        // The spacer footer is added before setAdapter, the order that older ListView versions
        // require for footers.
        listView.addFooterView(footerView = new View(getContext()));

        listView.setAdapter(diaryAdapter);
        showEmptyBG();
    }

    public void showEmptyBG() {
        // The list stays visible in both branches, and only the empty background is toggled by the
        // adapter's count.
        if (diaryAdapter.getCount() == 0) {
            emptyBg.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyBg.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible row reaches the end. totalItemCount includes the footer, so
        // with 10 entries plus the footer, rows 5 to 10 visible give 5 + 6 >= 11 and a page is
        // requested. It also fires on the first layout when all rows fit on screen.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    private void requestNextPage() {
        if (isRequestingNextPage)
            return;
        isRequestingNextPage = true;

        if (diaryAdapter != null) {
            diaryAdapter.nextPage();
        }
        isRequestingNextPage = false;
    }

    public void refreshList() {
        refreshList(true);
    }

    /**
     * When haveAnim is true, a background upload also starts. receiverUploadResult passes false,
     * so reloading after an upload doesn't start another one.
     */
    private void refreshList(boolean haveAnim) {
        diaryAdapter.refresh();
        diaryAdapter.notifyDataSetChanged();
        if (haveAnim) {
            DiaryServer.uploadDiaryInBackGround();
        }
        showEmptyBG();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position getCount() is the footer spacer, which has no entry behind it.
        if (position == diaryAdapter.getCount()) {
            return;
        }

        Intent intent = new Intent(getContext(), ReadDiaryActivity.class);
        intent.putExtra("diary", diaryAdapter.getItem(position));
        ((Activity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_DIARY_VIEW);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // As in onItemClick, the footer spacer has no entry to delete.
        if (position == diaryAdapter.getCount()) {
            return false;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        final String[] items = {"删除"};
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                final DiaryModel diary = diaryAdapter.getItem(position);
                map.put("_id", diary._id);
                // Marking delete as 1 and saving by _id soft-deletes the row locally; only a
                // successful server delete later removes it from the database.
                diary.delete = 1;
                CommDao.createOrUpdateByKeys(diary, map);

                if (!TextUtils.isEmpty(diary.objectId)) {// 删除成功，同时删除云端的
                    diary.delete = 1;
                    DiaryServer.deleteDiary(diary, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                CommDao.deleteModel(diary);
                            }
                        }
                    });
                }
                // Removing the entry from the adapter updates the list without a new query.
                // showEmptyBG then shows the background if this was the last entry.
                diaryAdapter.remove(position);
                diaryAdapter.notifyDataSetChanged();
                showEmptyBG();
            }
        });
        dialog.create();
        dialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onRefresh() {
        // This only starts the upload. The spinner keeps running until receiverUploadResult calls
        // setRefreshing(false).
        DiaryServer.uploadDiaryInBackGround();
    }

    public void resetSpaceHeight(int height) {
        // ListView footers need AbsListView.LayoutParams. The height is in pixels, so a value of
        // 200 leaves 200 pixels of blank space below the last entry.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        footerView.setLayoutParams(param);
    }

    public void receiverUploadResult() {
        refreshList(false);
        // Sync feedback is given only while a pull-to-refresh is showing; otherwise the list just
        // reloads without any message.
        if (swipeRefreshLayout.isRefreshing()) {
            if (AVUser.getCurrentUser() == null) {
                ToastTool.showToast("登录后可以同步日记到云端");
                BaseApplication.applicationContext.popLoginDialog((Activity) getContext(), null);
            } else {
                try {
                    // Success is judged by whether any entry is still flagged as not uploaded:
                    // none left means the sync finished, and any left means the upload did not
                    // finish.
                    List<DiaryModel> unUpLoadList = CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).query();
                    if (unUpLoadList.size() == 0) {
                        ToastTool.showToast("同步完成");
                    } else {
                        ToastTool.showToast("同步失败，请检查网络");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public int getIntervalDay() {
        return diaryAdapter.getIntervalDay();
    }

    public int getContinuousDays(int beforeNum, int totalDay) {
        return diaryAdapter.getContinuousDays(beforeNum, totalDay);
    }

}
