/*
 * A RecyclerView that swaps itself with a separate empty view. An observer registered on the
 * current adapter hides the list and shows the empty view when the adapter reports zero items, and
 * does the reverse otherwise. setEmptyView only stores the view, so it should come before
 * setAdapter, which runs the observer once right away.
 */
package com.ixdelix.videomaker2.mycrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Recyclerview1 extends RecyclerView {
    /**
     * Null until setEmptyView. While it is null the observer changes nothing.
     */
    private View emptyView;

    private AdapterDataObserver observer = new EmptyViewObserver();

    public Recyclerview1(Context context) {
        this(context, null);
    }

    public Recyclerview1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Recyclerview1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer leaves the adapter it watched, so it is registered once, on the new one.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);

        // Runs the check at once, so visibility matches the new adapter without waiting for a
        // change notification.
        observer.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /* Shows the empty view instead of the list while the adapter has no items */
    class EmptyViewObserver extends AdapterDataObserver {
        /**
         * Only onChanged is overridden, so the swap follows notifyDataSetChanged and setAdapter.
         * Item range notifications leave visibility as it is.
         */
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null) {
                if (emptyView != null) {

                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
