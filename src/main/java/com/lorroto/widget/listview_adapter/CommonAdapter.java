/*
 * Base list adapter over a list of items. getView gets a reused or new ViewHolder for the item
 * layout, passes it with the item and position to the subclass's convert, and returns the holder's
 * view.
 */
package com.lorroto.widget.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** List adapter that inflates itemLayoutId and lets convert() fill each item. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        // Kept by reference, so edits to the list show after notifyDataSetChanged.
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Must set every view it uses on each call, because a recycled row still holds the previous
     * item's values.
     */
    public abstract void convert(ViewHolder helper, T item, int position);
}
