/*
 * Adds a hidden "loading" footer to the list and listens to its own scrolling. onScroll records
 * whether the last row is visible; when scrolling stops there, onScrollStateChanged shows the
 * footer and calls loadMore once. The loading flag blocks more calls until onLoadComplete hides
 * the footer.
 */
package com.lorroto.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its OnLoadMore for the next page when it comes to rest at its end, and not
 * again until onLoadComplete().
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMore onLoadMore;
    private TextView footerText;
    private boolean loading;
    private boolean atEnd;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text sits in a wrapper, so hiding it collapses the footer while the footer view
        // itself stays added.
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setText("正在加载...");
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so taps on the footer are not reported as item clicks.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setLoadMoreListen(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    /** Hides the footer and lets the next scroll to the end ask for more. */
    public void onLoadComplete() {
        loading = false;
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only at rest, so a fling past the end asks once when it stops, and a list that is
        // never scrolled never asks.
        if (scrollState == SCROLL_STATE_IDLE && atEnd && !loading && onLoadMore != null) {
            loading = true;
            footerText.setVisibility(View.VISIBLE);
            onLoadMore.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs rows beyond headers and footers, so an empty list never counts as at its end. With
        // 20 rows plus the footer the total is 21; first visible 15 with 6 visible gives 21, which
        // is the end.
        atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    public interface OnLoadMore {
        void loadMore();
    }
}
