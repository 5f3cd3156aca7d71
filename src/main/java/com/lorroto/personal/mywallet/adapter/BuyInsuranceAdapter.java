package com.lorroto.personal.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroto.R;
import com.lorroto.personal.mywallet.result.InsuranceResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

/**
 * Lists insurance products or orders. type picks which item fields are shown, so one item layout
 * serves both lists.
 */
public class BuyInsuranceAdapter extends CommonAdapter<InsuranceResult.DataBeanX.DataBean> {


    /**
     * 0 shows the product catalogue; any other value shows purchased orders with a status label.
     */
    private int type;//头部切换

    private Context context;

    public BuyInsuranceAdapter(Context context, List<InsuranceResult.DataBeanX.DataBean> mDatas, int itemLayoutId, int type) {
        super(context, mDatas, itemLayoutId);
        this.type = type;
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, InsuranceResult.DataBeanX.DataBean item, int position) {

        TextView tv_status = (TextView) helper.getView(R.id.insurance_lv_status);
        helper.setText(R.id.insurance_lv_name, item.getGoods_name());
        if (type == 0) {
            // The status view is hidden in catalogue mode and shown again in the other branch, so
            // reused rows stay consistent.
            tv_status.setVisibility(View.GONE);
            helper.setText(R.id.insurance_lv_content, item.getIntro());
            helper.setText(R.id.insurance_lv_price, item.getPrice() + "元");
            VolleyRequestUtil.getImg(context, item.getThumb(), (ImageView) helper.getView(R.id.insurance_lv_image));
        } else {
            tv_status.setVisibility(View.VISIBLE);
            // Only status 1 is coloured green; every other status, including unknown ones, is red.
            if (item.getStatus() == 1) {
                tv_status.setTextColor(Color.parseColor("#006600"));
            } else {
                tv_status.setTextColor(Color.parseColor("#fe0000"));
            }
            tv_status.setText(item.getStatus_name());
            helper.setText(R.id.insurance_lv_content, item.getGoods_intro());
            // Price comes from order_amount here but from price in catalogue mode; both get the
            // yuan suffix.
            helper.setText(R.id.insurance_lv_price, item.getOrder_amount() + "元");
            VolleyRequestUtil.getImg(context, item.getThumb_path(), (ImageView) helper.getView(R.id.insurance_lv_image));
        }
    }
}
