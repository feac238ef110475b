package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velreren.papaqi.R;

/** A list that asks for more items when it is scrolled near its end, with a footer that says so. */
public class LoadMoreRecyclerView extends RecyclerView {

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The footer (ppq_load_more_footer): a loading circle, or a line of text. */
    public static class LoadMoreFootViewHolder extends RecyclerView.ViewHolder {
        private final View progressLayout;
        private final TextView text;

        public LoadMoreFootViewHolder(View itemView) {
            super(itemView);
            progressLayout = itemView.findViewById(R.id.load_more_progressBar_layout);
            text = (TextView) itemView.findViewById(R.id.load_complete);
            reset();
        }

        /** Loading: the circle shows, the text is hidden. */
        public void reset() {
            setVisible(true);
            progressLayout.setVisibility(VISIBLE);
            text.setVisibility(GONE);
        }

        public void setVisible(boolean visible) {
            itemView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }

        public void setText(int textResId) {
            progressLayout.setVisibility(GONE);
            text.setVisibility(VISIBLE);
            text.setText(textResId);
        }

        public void setState(boolean visible, int textResId) {
            setText(textResId);
            setVisible(visible);
        }
    }

    /**
     * Calls onLoadMore once when the last item comes into view while scrolling down; reset
     * allows the next call (after the page has loaded).
     */
    public static abstract class RecyclerViewLoadMoreListener extends OnScrollListener {
        private final GridLayoutManager layoutManager;
        private boolean loading;

        public RecyclerViewLoadMoreListener(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        public void reset() {
            loading = false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !loading
                    && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                loading = true;
                onLoadMore();
            }
        }

        public abstract void onLoadMore();
    }
}
