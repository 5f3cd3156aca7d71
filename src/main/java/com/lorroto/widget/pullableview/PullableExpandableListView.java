package com.lorroto.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The ExpandableListView a PullToRefreshLayout wraps; the layout pulls when it cannot scroll further. */
public class PullableExpandableListView extends ExpandableListView {
    public PullableExpandableListView(Context context) {
        super(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
