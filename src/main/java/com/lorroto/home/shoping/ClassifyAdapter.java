/*
 * Binds each category entry to a row's classify_name TextView, showing its name and colouring it
 * #c40000 when the row's position equals selectedPosition and #333333 otherwise, so exactly one
 * row stands out.
 */
package com.lorroto.home.shoping;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.home.joinshop.CateClassifyResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;

import java.util.List;

public class ClassifyAdapter extends CommonAdapter<CateClassifyResult.DataBean> {
    /**
     * Starts at 0, so the first row is highlighted before any row has been tapped.
     */
    private int selectedPosition = 0;// 选中的位置

    public ClassifyAdapter(Context context, List<CateClassifyResult.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

    }

    /**
     * Moves the selection to position; the caller must call notifyDataSetChanged afterwards or
     * rows keep their old colours.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    @Override
    public void convert(ViewHolder helper, CateClassifyResult.DataBean item,int layoutPosition) {
            TextView textView=helper.getView(R.id.classify_name);
            textView.setText(item.getName());
            // Every row is recoloured in both branches, so a recycled view never keeps the
            // highlight of the row it showed before.
            if (layoutPosition == selectedPosition) {
                textView.setTextColor(Color.parseColor("#c40000"));
            }else {
                textView.setTextColor(Color.parseColor("#333333"));
            }

    }

}
