/*
 * Binds each shop item of the home list to one image, loading thumb_path through
 * VolleyRequestUtil.getImg or falling back to the ic_launcher mipmap when the path is null.
 */
package com.lorroto.home.fragment;

import android.content.Context;
import android.widget.ImageView;

import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class HomeAdapter extends CommonAdapter<HomeResult.DataBean.ShopBean> {
    private Context context;

    public HomeAdapter(Context context, List<HomeResult.DataBean.ShopBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, HomeResult.DataBean.ShopBean item, int position) {
        ImageView imageView = helper.getView(R.id.home_zhuantiimg);
        // Rows can be reused, so the null branch sets an image to replace whatever the row showed
        // before.
        if (item.getThumb_path() != null) {
            VolleyRequestUtil.getImg(context, item.getThumb_path(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }
}
