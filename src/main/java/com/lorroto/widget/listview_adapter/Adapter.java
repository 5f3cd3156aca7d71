package com.lorroto.widget.listview_adapter;

import android.content.Context;

import java.util.List;

/** Same as CommonAdapter; used by the grid adapters. */
public abstract class Adapter<T> extends CommonAdapter<T> {

    /**
     * Adds nothing. Subclasses still fill items in convert().
     */
    public Adapter(Context context, List<T> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }
}
