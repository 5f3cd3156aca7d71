/*
 * List adapter for a topic's shop page that fills each row's image from the shop's thumbnail path.
 */
package com.lorroto.home.special;

import android.content.Context;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

/**
 *描述：专区商铺adapter
 **/
public class SpecialShopAdapter extends CommonAdapter<SpecialShopResult.DataBeanX.DataBean> {
    private Context context;
    public SpecialShopAdapter(Context context, List<SpecialShopResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    /**
     * Unlike the topic adapter, this uses the thumbnail path as the full image address with no
     * prefix. An empty path shows the launcher icon, and the path must be non-null since equals is
     * called on it.
     */
    @Override
    public void convert(ViewHolder helper, SpecialShopResult.DataBeanX.DataBean item, int position) {
        ImageView imageView = helper.getView(R.id.home_zhuantiimg);
        if (!item.getThumb_path().equals("")){
            VolleyRequestUtil.getImg(context,item.getThumb_path(),imageView);
        }else{
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

    }

}
