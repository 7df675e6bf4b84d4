/*
 * Builds the note list screen. It inflates its layout into itself and loads every diary whose
 * delete column is 0. It shows them in a RecyclerView, either as a single-column list or as a
 * two-column grid. The chosen layout is stored under the preference key note_main_block: it is
 * read at startup and flipped by the right-hand image in the title bar. Both adapters receive the
 * same notes list, and changeSkin recolors the header and empty view when called.
 */
package com.dramevik.note.module.diary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.R;
import com.dramevik.note.module.diary.list.adapter.NoteBlockAdapter;
import com.dramevik.note.module.diary.list.adapter.NoteListAdapter;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.RhythmUtil;

import java.sql.SQLException;
import java.util.List;

public class NoteMainView extends LinearLayout implements View.OnClickListener {

    /**
     * Stored values of note_main_block; onClick relies on them being 0 and 1, so subtracting the
     * stored value from TYPE_BLOCK flips between them.
     */
    private static final int TYPE_LIST  = 0;
    private static final int TYPE_BLOCK = 1;
    /**
     * Stays null if the query fails; both adapters then show only their search header row.
     */
    List<DiaryModel> notes;
    private RecyclerView          recyclerView;
    private NoteListAdapter       adapter;
    private NoteBlockAdapter      blockAdapter;
    private SwipeRefreshLayout    swipeRefreshLayout;
    private ImageView             imgRight;
    private TextView              title;


    public NoteMainView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_main_note_list, this);
        // The context must be an Activity, since it is cast before use.
        BaseActivity.setColor((Activity) getContext(),this);

        // initView must run first, because initData and bindListener use the views it looks up.
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        // Pull-to-refresh gestures are disabled for this screen.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = findViewById(R.id.recyclerview);
        imgRight = findViewById(R.id.imgRight);
        title = findViewById(R.id.title);
    }

    private void initData() {
        adapter = new NoteListAdapter();
        blockAdapter = new NoteBlockAdapter();
        // Notes are the diaries not marked deleted.
        try {
            notes = CommDao.queryWhere(DiaryModel.class).where().eq("delete", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        switchRecyclerLayout(RhythmUtil.getInt("note_main_block", TYPE_LIST));
    }

    /**
     * Each call installs a new layout manager and swaps in the matching adapter; a type other than
     * 0 or 1 leaves the list unchanged.
     */
    private void switchRecyclerLayout(int type) {
        switch (type){
            case TYPE_LIST:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.setData(notes);
                break;
            case TYPE_BLOCK:
                GridLayoutManager manager1 = new GridLayoutManager(getContext(), 2);
                manager1.setSpanSizeLookup(new SpanSizeLoop());
                recyclerView.setLayoutManager(manager1);
                recyclerView.setAdapter(blockAdapter);
                blockAdapter.setData(notes);
                break;
        }
    }

    private void bindListener() {
        imgRight.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgRight){
            // toggle between list and block layout
            int type = TYPE_BLOCK - RhythmUtil.getInt("note_main_block", TYPE_LIST);
            RhythmUtil.saveInt("note_main_block", type);
            switchRecyclerLayout(RhythmUtil.getInt("note_main_block", TYPE_LIST));
        }
    }

    public void changeSkin() {
        int skinColor = BaseActivity.getCurrentSkinColor();
        findViewById(R.id.emptyView).setBackgroundColor(skinColor);
        findViewById(R.id.title_layout).setBackgroundColor(skinColor);
    }


    /**
     * Makes position 0, the search header, span both grid columns, so the notes below it fill two
     * per row.
     */
    class SpanSizeLoop extends GridLayoutManager.SpanSizeLookup{

        @Override
        public int getSpanSize(int position) {
            return position == 0 ? 2 : 1;
        }
    }
}
