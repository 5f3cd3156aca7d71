/*
 * Binds shop rows: each non-null item shows its name and intro, and its logo is loaded by file
 * name from the upload folder, with the launcher icon shown when the logo is null or empty.
 */
package com.lorroto.home.shoping;

import android.content.Context;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class ShopAdapter extends CommonAdapter<ShopListResult.DataBeanX.DataBean> {
    /**
     * Kept so convert can pass it to the image loader.
     */
    private Context context;
    public ShopAdapter(Context context, List<ShopListResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder helper, ShopListResult.DataBeanX.DataBean item,int position) {
        // For a null item none of the row's views are set.
        if(item!=null) {
            ImageView ivImage = helper.getView(R.id.seekscreen_shopimg);
            helper.setText(R.id.seekscreen_shopname, item.getName());
            helper.setText(R.id.seekscreen_shopintroduce, item.getIntro());
            if(item.getLogo()!=null&&!item.getLogo().equals(""))
                VolleyRequestUtil.getImg(context, "http://app.shop.example/uploads/image/"+item.getLogo(), ivImage);
            else
                ivImage.setImageResource(R.mipmap.ic_launcher);
        }
    }
}
