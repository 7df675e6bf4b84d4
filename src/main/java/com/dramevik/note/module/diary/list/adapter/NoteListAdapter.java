/*
 * Adapter for the single-column note list, sharing its row holder and header layout with the grid
 * adapter. Position 0 is a search header, and the notes follow in reverse of their list order, so
 * the list's last element appears first.
 */
package com.dramevik.note.module.diary.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.R;
import com.dramevik.note.module.diary.list.viewholder.NoteListViewHolder;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter {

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
            return new NoteListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position != 0) {
            NoteListViewHolder viewholder = (NoteListViewHolder) holder;
            // Position p reads notes.get(size - p): with 5 notes, position 1 shows index 4 and
            // position 5 shows index 0.
            viewholder.bindData(notes.get(notes.size() - position));
        }
    }

    @Override
    public int getItemCount() {
        // The header row is counted even when notes is null.
        return notes == null ? 1 : (notes.size() + 1);
    }

    public void setData(List<DiaryModel> notes) {
        this.notes = notes;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_SEARCH;
        else return TYPE_ITEM;
    }
}
