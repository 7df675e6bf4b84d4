/*
 * Runs a live search over diary entries stored on the device: every edit of the search box reruns
 * the query and refreshes the result list, and a no-data panel appears when nothing matches.
 * search loads all entries not marked deleted, newest first, filters them in memory by substring
 * and hands the key and the matches to SearchDiaryAdapter. Tapping a result opens it for reading.
 * A long press offers deletion, which marks the entry deleted in the local store, deletes it on
 * the server when it has a cloud id, and reruns the search so it drops out of the results.
 */
package com.dramevik.diary.activity.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dramevik.diary.activity.ReadDiaryActivity;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.network.DiaryServer;
import com.dramevik.topic.R;
import com.quavatra.base.db.CommDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchNoteActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private EditText editText;
    private ListView list;
    private SearchDiaryAdapter diaryAdapter;
    /**
     * Reused across searches: it is cleared and refilled in place, and the adapter holds this same
     * instance, so the adapter must be notified after each refill.
     */
    private List<DiaryModel> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_note);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        editText = findViewById(R.id.search_edit);
        list = findViewById(R.id.list);
    }

    private void initData() {
        // The no-data panel starts hidden so an empty search box doesn't look like a search with
        // no results.
        list.setAdapter(diaryAdapter = new SearchDiaryAdapter());
        findViewById(R.id.layout_nodata).setVisibility(View.GONE);
    }

    private void bindListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Searching on every change means each character typed or deleted triggers a full
                // database query.
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
               
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
    }

    private void search() {
        // The panel is hidden first and shown again only by the no-match paths below.
        findViewById(R.id.layout_nodata).setVisibility(View.GONE);
        // Returning here for an empty box means an empty key never reaches the adapter's highlight
        // loop.
        if (TextUtils.isEmpty(editText.getText().toString())){
            list.setVisibility(View.GONE);
            return;
        }
        String editString = editText.getText().toString();
        list.setVisibility(View.VISIBLE);
        try {
            QueryBuilder builder = CommDao.queryWhere(DiaryModel.class);

            // Only rows whose delete flag is 0 are loaded, so entries soft-deleted by the
            // long-press action are left out.
            builder.where().eq("delete", 0);
            // ORMLite's orderBy with false sorts in descending order, so the newest entries come
            // first.
            List<DiaryModel> diaryList = builder.orderBy("time", false).query();

            if (diaryList == null){
                diaryAdapter.setData(editString,null);
                diaryAdapter.notifyDataSetChanged();
                showEmptyView();
                return;
            }

            tempList.clear();
            for (int i = 0; i < diaryList.size(); i++) {
                DiaryModel diaryModel = diaryList.get(i);
                // Matching is a case-sensitive substring test on the raw content. For example, key
                // "Rain" matches "Rainy day" but not "rainy day".
                if (diaryModel.content.contains(editString)){
                    tempList.add(diaryModel);
                }
            }

            diaryAdapter.setData(editString,tempList);
            diaryAdapter.notifyDataSetChanged();
            if (tempList.size() == 0){
                showEmptyView();
            }
        }catch (Exception e){
            // Any query failure is only logged, and the list keeps whatever the adapter last held.
            e.printStackTrace();
        }
    }

    private void showEmptyView(){
        findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ReadDiaryActivity.class);
        // The tapped DiaryModel itself travels in the intent under the key "diary".
        intent.putExtra("diary",diaryAdapter.getItem(position));
        startActivityForResult(intent,Constants.REQUEST_CODE_DIARY_VIEW);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final String[] items = {"删除"};
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // position is the index from the moment of the long press, but the entry is only
                // read when the option is chosen.
                final DiaryModel diary = diaryAdapter.getItem(position);
                map.put("_id", diary._id);
                // Setting delete to 1 and writing the row by its _id is a soft delete, which the
                // search filter then excludes.
                diary.delete = 1;
                CommDao.createOrUpdateByKeys(diary, map);

                if (!TextUtils.isEmpty(diary.objectId)) {// 删除成功，同时删除云端的
                    diary.delete = 1;
                    // The local row is removed outright only after the server reports success. On
                    // failure, the soft-deleted row stays and remains hidden from searches.
                    DiaryServer.deleteDiary(diary, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                CommDao.deleteModel(diary);
                            }
                        }
                    });
                }
                // Rerunning the search with the current text refreshes the list without the
                // soft-deleted entry. This happens right away, without waiting for the server call
                // to finish.
                search();
            }
        });
        dialog.create();
        dialog.show();
        return true;
    }
}
