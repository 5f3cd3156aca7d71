/*
 * Binds one shop entry to a row: a rounded logo, the name, the phone line and the formatted
 * creation time.
 */
package com.lorroto.personal.myteam;

import android.content.Context;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

/**
 * 商户列表适配器
 */

public class TeamShopAdapter extends CommonAdapter<TeamShopResult.DataBeanX.DataBean> {
    /**
     * Kept so convert can pass it to VolleyRequestUtil.getImg when loading the logo.
     */
    private Context context;
    public TeamShopAdapter(Context context, List<TeamShopResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }

    @Override
    public void convert(final ViewHolder helper, final TeamShopResult.DataBeanX.DataBean item,final int position) {
        // A null item is skipped, so the row keeps whatever its views already held.
        if (item!=null){
            RoundedImageView img=helper.getView(R.id.teamshop_lv_userimg);
            img.setCornerRadius(100);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // With no logo path the launcher icon is shown, and no image request is made.
            if (item.getLogo_path()!=null){
                VolleyRequestUtil.getImg(context,item.getLogo_path(),img);
            }else{
                img.setImageResource(R.mipmap.ic_launcher);
            }
            helper.setText(R.id.teamshop_lv_name,item.getName());
            helper.setText(R.id.teamshop_lv_tel,"手机号码："+item.getContact_tel());
            // create_time is turned into display text by MethodUtil.timeLongToString.
            helper.setText(R.id.teamshop_lv_time, MethodUtil.timeLongToString(item.getCreate_time()));

        }
    }
}
