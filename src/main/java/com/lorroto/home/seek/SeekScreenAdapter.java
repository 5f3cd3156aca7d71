/*
 * Fills one shop row per item. It hides the cancel control in the row layout, writes the shop name
 * and introduction, and loads the logo over the network. When the logo is null it shows the
 * launcher icon instead.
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

public class SeekScreenAdapter extends CommonAdapter<SeekScreenResult.DataBeanX.DataBean> {
    /**
     * Kept so convert can pass a Context to the image loader.
     */
    private Context context;

    public SeekScreenAdapter(Context context, List<SeekScreenResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, SeekScreenResult.DataBeanX.DataBean item, int position) {
        helper.getView(R.id.seekscreen_quxiao).setVisibility(View.GONE);
        ImageView imageView = helper.getView(R.id.seekscreen_shopimg);

        helper.setText(R.id.seekscreen_shopname, item.getName());
        helper.setText(R.id.seekscreen_shopintroduce, item.getIntro());
        // Only null takes the fallback, so an empty logo string still goes to the loader. The else
        // branch also replaces a recycled row's previous image.
        if (item.getLogo() != null) {
            VolleyRequestUtil.getImg(context, item.getLogo(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

    }
}
