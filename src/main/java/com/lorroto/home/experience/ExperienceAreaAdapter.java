/*
 * Binds each goods item of the experience area to a list row, filling the image, name,
 * description, coin price and stock from the DataBean at that position.
 */
package com.lorroto.home.experience;

import android.content.Context;

import com.lorroto.R;
import com.lorroto.home.conversionarea.ConversionCommodityResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class ExperienceAreaAdapter extends CommonAdapter<ConversionCommodityResult.DataBeanX.DataBean> {
    /**
     * Kept in its own field so convert can pass it to the image loader.
     */
    private Context context;
    public ExperienceAreaAdapter(Context context, List<ConversionCommodityResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, ConversionCommodityResult.DataBeanX.DataBean item, int position) {
        // The thumbnail is loaded into the row's image view through VolleyRequestUtil; each text
        // field gets a fixed label before its value, and the price gets the coin unit after it.
        VolleyRequestUtil.getImg(context,item.getThumb(), helper.getView(R.id.conversionarea_shopimg));
        helper.setText(R.id.conversionarea_shopname,"商品名称："+item.getGoods_name());
        helper.setText(R.id.conversionarea_shopintroduce,"商品描述："+item.getIntro());
        helper.setText(R.id.conversionarea_shopprice,item.getPrice()+"体验币");
        helper.setText(R.id.conversionarea_shopnum,"库存："+item.getGoods_number());
    }
}
