/*
 * List adapter for the topic screen that fills each row's image from the topic's banner name.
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
 *描述：专区adapter
 **/
public class SpecialAdapter extends CommonAdapter<SpecialResult.DataBean.TopicBean> {
    private Context context;

    public SpecialAdapter(Context context, List<SpecialResult.DataBean.TopicBean> mDatas,
                          int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    /**
     * An empty banner name shows the launcher icon. Otherwise the name is appended to the server's
     * image upload directory and loaded into the row's ImageView; for example, banner "a.jpg"
     * loads that file from the directory. The banner must be non-null, since equals is called on
     * it.
     */
    @Override
    public void convert(ViewHolder helper, SpecialResult.DataBean.TopicBean item, int position) {
        ImageView imageView = helper.getView(R.id.home_zhuantiimg);
        if (!item.getBanner().equals("")){
            VolleyRequestUtil.getImg(context,"http://app.mall.example/uploads/image/"+item.getBanner(),imageView);
        }else{
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

}
