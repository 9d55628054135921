package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (not served here), with only the members the app
 * calls: an adapter really creates, binds and re-binds one view for each item. Like the real one
 * without a layout manager, it places nothing itself; a subclass lays the children out.
 */
public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter == null) {
            return;
        }
        adapter.recyclerView = this;
        // This stub creates and binds a view for every item here, all at once, and never recycles
        // them; the real RecyclerView creates nothing without a layout manager and binds views
        // during layout.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            holders.add(holder);
            addView(holder.itemView);
            adapter.onBindViewHolder(holder, i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        @SuppressWarnings("unchecked")
        public final void notifyItemChanged(int position) {
            if (recyclerView != null && position >= 0 && position < recyclerView.holders.size()) {
                // This stub rebinds right away, where the real adapter only schedules the change
                // for the next layout pass.
                onBindViewHolder((VH) recyclerView.holders.get(position), position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }
}
