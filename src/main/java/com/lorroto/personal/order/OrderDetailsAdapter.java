/*
 * Binds each ordered goods item to a list row through CommonAdapter's convert callback, showing
 * name, spec, unit price, quantity and a thumbnail.
 */
package com.lorroto.personal.order;

import android.content.Context;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class OrderDetailsAdapter extends CommonAdapter<OrderDetailsResult.DataBean.GoodsBean> {
    private Context context;


    public OrderDetailsAdapter(Context context, List<OrderDetailsResult.DataBean.GoodsBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Kept so convert can pass a context to the image loader.
        this.context = context;

    }

    @Override
    public void convert(ViewHolder helper, OrderDetailsResult.DataBean.GoodsBean item, int position) {
        ImageView imageView = helper.getView(R.id.cartordersure_goodsimg);
        helper.setText(R.id.cartordersure_goodsname, item.getGoods_name());
        helper.setText(R.id.cartordersure_guige, item.getGoods_spec());
        // Values are shown as given, with no multiplication; price 12.5 and nums 2 show "￥12.5"
        // and "x2".
        helper.setText(R.id.cartordersure_price, "￥" + item.getPrice());
        helper.setText(R.id.cartordersure_num, "x" + item.getNums());
        if (!item.getThumb().equals("")) {//判断是否有图片地址
            VolleyRequestUtil.getImg(context, item.getThumb(), imageView);//加载商品图片
        } else {
            // An empty thumbnail address shows the launcher icon instead.
            imageView.setImageResource(R.mipmap.ic_launcher);

        }
    }
}
