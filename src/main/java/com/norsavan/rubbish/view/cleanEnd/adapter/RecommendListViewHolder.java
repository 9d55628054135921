/*
 * Holds the views of one recommended-app row and turns input on its base layout into callbacks. A
 * click reports the holder and its layout position to the click listener; a DPAD-up key press
 * calls the up listener and consumes the event. Both listeners are set after construction, and
 * each is null-checked, so without a click listener clicks are ignored and without an up listener
 * the up key falls through to normal focus handling.
 */
package com.norsavan.rubbish.view.cleanEnd.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonProgressBar;
import com.dalsaria.gonzalez.view.GonTextView;
import com.norsavan.R;

public class RecommendListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnRecommendListViewHolderClickListener listener;
    private OnRecommendListViewHolderUpListener listenerUp;
    /**
     * Package-private so the adapter in this package binds data straight into these views.
     */
    GonRelativeLayout base;
    GonImageView cornerIv;
    GonImageView iconIv;
    GonTextView nameTv;
    GonProgressBar progressBar;
    GonRelativeLayout blackBg;
    GonTextView statusTv;

    public RecommendListViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * All ids must exist in the inflated row layout; base is used at once, so a missing base view
     * fails here.
     */
    private void initView(View itemView) {
        this.base = itemView.findViewById(R.id.recommend_list_item_base);
        this.cornerIv = itemView.findViewById(R.id.recommend_list_item_corner);
        this.iconIv = itemView.findViewById(R.id.recommend_list_item_icon);
        this.nameTv = itemView.findViewById(R.id.recommend_list_item_name);
        this.progressBar = itemView.findViewById(R.id.recommend_list_item_ProgressBar);
        this.blackBg = itemView.findViewById(R.id.recommend_list_item_black);
        this.statusTv = itemView.findViewById(R.id.recommend_list_item_status);
        base.setOnClickListener(this);
        base.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // True only when an up listener took the press, so otherwise the framework moves
                // focus up as usual; only key-down is handled, key-up is never consumed.
                boolean canUp = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (listenerUp != null) {
                            listenerUp.onRecommendListViewHolderUpClick();
                            canUp = true;
                        }
                    }
                }
                return canUp;
            }
        });

    }

    public void setOnRecommendListViewHolderClickListener(OnRecommendListViewHolderClickListener listener) {
        this.listener = listener;
    }

    public void setUpListener(OnRecommendListViewHolderUpListener listener) {
        this.listenerUp = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Layout position is where the row is currently laid out, which can differ from the
            // adapter position while updates are pending.
            listener.onRecommendListViewHolderClick(this, getLayoutPosition());
        }
    }

    /**
     * Package-private; the adapter implements it and registers itself on each holder.
     */
    interface OnRecommendListViewHolderClickListener {
        void onRecommendListViewHolderClick(RecommendListViewHolder holder, int position);
    }

    public interface OnRecommendListViewHolderUpListener {
        void onRecommendListViewHolderUpClick();
    }
}
