/*
 * Adapter for the two-column grid of notes. Position 0 is always a search header, and each later
 * position shows one note in list order, shifted by one. Note cells get a fixed height of half the
 * screen width minus 10 dp, with a 6 dp margin on every side.
 */
package com.dramevik.note.module.diary.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.R;
import com.dramevik.note.module.diary.list.viewholder.NoteListViewHolder;
import com.quavatra.base.util.CommonData;
import com.dramevik.diary.utils.DisplayUtil;

import java.util.List;

public class NoteBlockAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM   = 1;
    private static final int TYPE_SEARCH = 0;// 搜索
    private List<DiaryModel> notes;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEARCH) {
            View searchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_note_list_search, parent, false);
            return new NoteListViewHolder(searchView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_note_list, parent, false);
            View lay = view.findViewById(R.id.layout);
            // Assumes the cell's layout view sits in a RelativeLayout. On a 1080-pixel-wide screen
            // where dip2px(10) is 30, the height becomes 540 - 30 = 510 pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay.getLayoutParams();
            params.height = CommonData.screenWidth / 2 - DisplayUtil.dip2px(10);
            int pad = DisplayUtil.dip2px(6);
            params.setMargins(pad, pad, pad, pad);
            return new NoteListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header at position 0 has nothing to bind; position p shows notes.get(p - 1), so
        // position 1 is the first note.
        if (position != 0) {
            NoteListViewHolder viewholder = (NoteListViewHolder) holder;
            viewholder.bindData(notes.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, which is still counted when notes is null.
        return notes == null ? 1 : (notes.size() + 1);
    }

    /**
     * Keeps the caller's list reference and sends no change notification.
     */
    public void setData(List<DiaryModel> notes) {
        this.notes = notes;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_SEARCH;
        else return TYPE_ITEM;
    }
}
