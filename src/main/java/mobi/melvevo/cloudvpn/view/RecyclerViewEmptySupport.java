/*
 * A RecyclerView that toggles between itself and a separate empty view according to its adapter's
 * item count. An observer is moved from the old adapter to each new one, and every data change or
 * insert or remove event rechecks the count. While no empty view has been set, visibility is left
 * untouched.
 */
package mobi.melvevo.cloudvpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view instead of itself while its adapter has no item.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    /**
     * Only full changes, inserts and removes trigger a recheck; item changes and moves cannot
     * change the count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer is unregistered from the old adapter so it does not keep toggling
        // visibility for an adapter that is no longer shown.
        Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // The check runs right away because a newly set adapter may already hold items or none at
        // all.
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        // A null adapter counts as empty, so the empty view shows before any adapter is set.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list and the empty view take opposite states and use GONE, so the hidden one takes
        // no layout space.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
