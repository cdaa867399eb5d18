/*
 * checkIfEmpty shows either the list or emptyView, and it runs when the adapter is replaced, when
 * the empty view is set and when the adapter reports a change, insert or removal through the
 * shared observer. Until an empty view is set, nothing is toggled.
 */
package com.bramerel.animation.effect.video.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while the adapter has no rows.
 */
public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;

    /**
     * Only full changes, inserts and removals trigger a check; moves and item updates do not.
     */
    public final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void checkIfEmpty() {
        if (this.emptyView != null) {
            // Having no adapter counts as empty.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            this.emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistered first so the replaced adapter no longer toggles this view.
            old.unregisterAdapterDataObserver(this.observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.observer);
        }
        // Checked at once, since setting an adapter sends no change notification.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
