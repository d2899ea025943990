/*
 * Binds each EditorItemBean to an EditorItemView row, showing its 1-based index, three thumbnails,
 * checked state and one shared cut listener. The list is held by reference, so callers change it
 * and notify the adapter to redraw.
 */
package com.valdelix.videoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.videoeditor.LayoutIds;
import com.valdelix.videoeditor.ViewIds;
import com.valdelix.videoeditor.model.EditorItemBean;
import com.valdelix.videoeditor.widget.EditorItemView;

import java.util.List;

public class EditorItemAdapter extends RecyclerView.Adapter<EditorItemAdapter.EditorItemHolder> {

    private List<EditorItemBean> items;
    private EditorItemView.OnCutListener listener;

    /**
     * The list and listener are stored as given; every row gets the same listener.
     */
    public EditorItemAdapter(List<EditorItemBean> items, EditorItemView.OnCutListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(final EditorItemHolder holder, int position) {
        final EditorItemBean bean = items.get(position);

        // Positions count from 0, so the first row reads 1.
        holder.indexView.setText(String.valueOf(position + 1));
        // Needs at least three thumbnail entries; indexes 0, 1 and 2 are passed in order.
        holder.editorView.setThumbnails(bean.getThumbnails()[0], bean.getThumbnails()[1], bean.getThumbnails()[2]);
        holder.editorView.setItem(bean);
        holder.editorView.setChecked(bean.isSelected());
        holder.editorView.setOnCutListener(listener);
    }

    @Override
    public EditorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.editorItem, parent, false);

        return new EditorItemHolder(view);
    }

    static class EditorItemHolder extends RecyclerView.ViewHolder {

        EditorItemView editorView;
        TextView indexView;

        EditorItemHolder(View itemView) {
            super(itemView);
            editorView = itemView.findViewById(ViewIds.editorItemView);
            indexView = itemView.findViewById(ViewIds.indexText);
        }
    }
}
