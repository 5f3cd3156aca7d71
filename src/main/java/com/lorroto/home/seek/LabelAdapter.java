/*
 * Binds each label item to a grid cell by writing its name into the cell's text view.
 * CommonAdapter supplies the list handling and view reuse, and it calls convert for each position
 * shown.
 */
package com.lorroto.home.seek;

import android.content.Context;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class LabelAdapter extends CommonAdapter<LableResult.DataBean> {
    public LabelAdapter(Context context, List<LableResult.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, LableResult.DataBean item, int position) {
        helper.setText(R.id.shopseek_gridbackground, item.getName());
    }

}
