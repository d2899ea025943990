/*
 * Shows an optional empty view while the adapter has zero items and hides it (GONE) otherwise. The
 * check runs when the adapter or empty view is set, and on full-change or range-change
 * notifications.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Insert, remove and move notifications fall through to the base observer's empty methods and
     * leave the empty view unchanged.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateEmptyViewVisibility();
        }
    };

    /**
     * Instantiates a new Empty recycler view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateEmptyViewVisibility() {
        // With no adapter or no empty view nothing changes, so a null adapter leaves the previous
        // visibility.
        if (emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is detached first, so its later notifications stop reaching this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyViewVisibility();
    }

    /**
     * Sets empty view.
     *
     * @param emptyView the empty view
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyViewVisibility();
    }
}
