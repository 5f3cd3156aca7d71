package com.lorroto.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The GridView a PullToRefreshLayout wraps; the layout pulls when it cannot scroll further. */
public class PullableGridView extends GridView {
    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
