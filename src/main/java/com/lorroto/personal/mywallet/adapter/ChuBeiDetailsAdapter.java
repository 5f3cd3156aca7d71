/*
 * Fills each reserve-point ledger row from one record: its type name, the signed point change, the
 * balance after it and the formatted time, all under a fixed balance label. Every row shows the
 * same avatar, loaded from the URL stored under the "face" preference rather than from the record.
 */
package com.lorroto.personal.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.ChuBeiDetailsResult;
import com.lorroto.widget.listview_adapter.CommonAdapter;
import com.lorroto.widget.listview_adapter.ViewHolder;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class ChuBeiDetailsAdapter extends CommonAdapter<ChuBeiDetailsResult.DataBeanX.DataBean> {
    /**
     * Kept for the image loader, which needs a Context on each bind.
     */
    private Context context;

    public ChuBeiDetailsAdapter(Context context, List<ChuBeiDetailsResult.DataBeanX.DataBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, ChuBeiDetailsResult.DataBeanX.DataBean item, int position) {
        RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.mywalletdetails_headimg);
        TextView titletext = (TextView) helper.getView(R.id.mywalletdetails_name);
        TextView tagtext = (TextView) helper.getView(R.id.mywalletdetails_tag);
        TextView namenum = (TextView) helper.getView(R.id.mywalletdetails_namenum);
        TextView tagnum = (TextView) helper.getView(R.id.mywalletdetails_tagnum);
        TextView timetext = (TextView) helper.getView(R.id.mywalletdetails_time);
        // The label, avatar shape and image load run on every bind, before the empty-record check,
        // so cleared rows still show them.
        tagtext.setText("元宝余额");
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) PreferencesUtil.getInstance(context).getParam("face", ""), roundedImageView);
        // Rows with an empty create_time are cleared of whatever text the recycled view held; only
        // non-empty rows are filled.
        if (!item.getCreate_time().equals("")) {
            // Only the change figure is colored by sign: "8" takes the first color, while "0" or
            // "-8" takes the second. The balance beside it is never recolored.
            if (Double.valueOf(item.getReserve_point()) > 0) {
                namenum.setTextColor(Color.parseColor("#98de6e"));
            } else {
                namenum.setTextColor(Color.parseColor("#fe0000"));
            }
            titletext.setText(item.getType_name());
            namenum.setText(item.getReserve_point());
            tagnum.setText(item.getBalance_reserve_point());
            // create_time is parsed with Long.valueOf before it is formatted, so anything other
            // than a whole-number string makes this call throw.
            timetext.setText(MethodUtil.timeLongToStringhhmmss(Long.valueOf(item.getCreate_time())));
        } else {
            titletext.setText("");
            namenum.setText("");
            tagnum.setText("");
            timetext.setText("");
        }

    }
}
