/*
 * Fills each row of a place-search list with a Baidu map result's name and address.
 */
package com.lorroto.personal.myshop;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class PoiSearchAdapter extends CommonAdapter<PoiInfo> {
    public PoiSearchAdapter(Context context, List<PoiInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PoiInfo item, int position) {
        helper.setText(R.id.poisearch_name, item.name);
        helper.setText(R.id.poisearch_address, item.address);
    }
}
