/*
 * Fills one commodity search row per item. It hides the cancel control that the row layout
 * carries, then writes the name and price. It loads the thumbnail over the network, or shows the
 * launcher icon when the thumbnail string is empty.
 */
package com.lorroto.home.seek;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class SeekCommodityAdapter extends CommonAdapter<SeekCommodityResult.DataBeanX.DataBean> {

    /**
     * Kept so every convert call can hand a Context to the image loader.
     */
    private Context context;

    public SeekCommodityAdapter(Context context, List<SeekCommodityResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, SeekCommodityResult.DataBeanX.DataBean item, int position) {
        helper.getView(R.id.commoditycollect_cancel).setVisibility(View.GONE);
        ImageView ivImage = helper.getView(R.id.commoditycollect_commodityimg);
        helper.setText(R.id.commoditycollect_commodityname, item.getGoods_name());
        // The "&yen;" entity is swapped for the ￥ sign, so "&yen;12.00" shows as "￥12.00".
        helper.setText(R.id.commoditycollect_commodityprice, item.getPrice().getPrice().replace("&yen;", "￥"));
        // Only an empty string takes the fallback. The else branch also replaces the image left in
        // a recycled row.
        if (!item.getThumb().equals("")) {
            VolleyRequestUtil.getImg(context, item.getThumb(), ivImage);
        }
        else {
            ivImage.setImageResource(R.mipmap.ic_launcher);
        }

    }

}
