/*
 * Binds commodity rows in a list: each row hides its cancel control, shows the item's name and its
 * price with the yen entity swapped for the full-width sign, and loads a thumbnail from the upload
 * folder or shows the launcher icon.
 */
package com.lorroto.home.shoping;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.personal.myshop.CommodityInfoResult;
import com.lorroto.widget.listview_adapter.Adapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class CommodityListAdapter extends Adapter<CommodityInfoResult.DataBeanX.DataBean> {
    /**
     * Kept so convert can pass it to the image loader.
     */
    private Context context;
    public CommodityListAdapter(Context context, List<CommodityInfoResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, CommodityInfoResult.DataBeanX.DataBean item,int position) {
        // The row layout includes a cancel control, which this list never shows.
        helper.getView(R.id.commoditycollect_cancel).setVisibility(View.GONE);

        ImageView ivImage = helper.getView(R.id.commoditycollect_commodityimg);
        helper.setText(R.id.commoditycollect_commodityname,item.getGoods_name());
        helper.setText(R.id.commoditycollect_commodityprice,item.getPrice().getPrice().replace("&yen;", "￥"));
        System.out.println(item.toString());
        // A thumb value is only a file name and is joined onto the upload path. An empty or
        // absent value falls back to the launcher icon.
        if(item.getThumb()!=null&&!item.getThumb().equals(""))
            VolleyRequestUtil.getImg(context, "http://app.shop.example/uploads/image/"+item.getThumb(), ivImage);
        else
            ivImage.setImageResource(R.mipmap.ic_launcher);
    }
}
